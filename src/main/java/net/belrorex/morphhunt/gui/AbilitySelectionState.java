/*
 * Holds each runner's in-progress ability picks in a static map keyed by player UUID, capped at
 * MAX_SELECTIONS entries per player. get lazily creates an empty list, so every other query also
 * creates an entry as a side effect. toggle adds or removes one ability, and clear or clearAll
 * drop entries so the next get starts empty. DEFAULT_TRIO is the fallback list used when no full
 * selection exists.
 */
package net.belrorex.morphhunt.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.belrorex.morphhunt.ability.Ability;
import net.belrorex.morphhunt.ability.impl.InvisibilityAbility;
import net.belrorex.morphhunt.ability.impl.LeapAbility;
import net.belrorex.morphhunt.ability.impl.ShrinkAbility;

/** Runner'ın pre-match yetenek seçim state'i. */
public final class AbilitySelectionState {

    /** Maksimum seçilebilir yetenek sayısı. */
    public static final int MAX_SELECTIONS = 3;

    /** Default üçlü. */
    public static final List<Ability> DEFAULT_TRIO = List.of(
            ShrinkAbility.INSTANCE,
            LeapAbility.INSTANCE,
            InvisibilityAbility.INSTANCE
    );

    /**
     * A concurrent map keeps lookups and inserts of per-player lists consistent. Each player's
     * list is a plain ArrayList.
     */
    private static final Map<UUID, List<Ability>> SELECTIONS = new ConcurrentHashMap<>();

    private AbilitySelectionState() {}

    public static List<Ability> get(UUID uuid) {
        // computeIfAbsent returns the same live list on every call for a UUID until clear removes
        // it. Callers mutate that list directly.
        return SELECTIONS.computeIfAbsent(uuid, k -> new ArrayList<>());
    }

    /**
     * Returns true when the ability was removed or added, and false only when it is absent and the
     * list is already full. For example, with Shrink, Leap and Invisibility selected, toggling
     * Freeze Pulse returns false, while toggling Leap removes it and returns true.
     */
    public static boolean toggle(UUID uuid, Ability ability) {
        List<Ability> list = get(uuid);
        if (list.contains(ability)) {
            list.remove(ability);
            return true;
        }
        // The check uses >= so that a list somehow longer than the cap still rejects additions.
        if (list.size() >= MAX_SELECTIONS) return false;
        list.add(ability);
        return true;
    }

    public static boolean isComplete(UUID uuid) {
        // Complete means exactly MAX_SELECTIONS. Because it goes through get, checking an unknown
        // UUID creates an empty entry and returns false.
        return get(uuid).size() == MAX_SELECTIONS;
    }

    public static int count(UUID uuid) {
        return get(uuid).size();
    }

    public static void clear(UUID uuid) {
        // Removes the whole list, so a later get hands back a fresh empty one rather than the old
        // picks.
        SELECTIONS.remove(uuid);
    }

    public static void clearAll() {
        SELECTIONS.clear();
    }
}
