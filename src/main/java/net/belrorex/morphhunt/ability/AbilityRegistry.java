/*
 * Keeps abilities in a static map keyed by their id: register stores them, get looks one up and
 * returns null when it is unknown, and all gives a read-only view of them.
 */
package net.belrorex.morphhunt.ability;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static catalogue of Morph Hunt abilities — trivial registry; the six
 * abilities are wired during {@code MorphHuntMinigame.onInitialize}.
 */
public final class AbilityRegistry {

    private static final Map<class_2960, Ability> ABILITIES = new HashMap<>();

    private AbilityRegistry() {}

    public static void register(@NotNull Ability ability) {
        // Registering a second ability with the same id replaces the first.
        ABILITIES.put(ability.id(), ability);
    }

    @Nullable
    public static Ability get(@NotNull class_2960 id) {
        return ABILITIES.get(id);
    }

    @NotNull
    public static Collection<Ability> all() {
        // The view is live, so later registrations appear in it, but it cannot be changed through
        // the view.
        return Collections.unmodifiableCollection(ABILITIES.values());
    }
}
