// Stand-in for the game's scoreboard (intermediary class_269): objectives, their scores, the display
// slots, and teams.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.SidebarView;

public class class_269 {
    private final Map<String, class_266> objectives = new LinkedHashMap<>();
    private final Map<class_266, Map<String, class_9014>> scores = new HashMap<>();
    private final Map<class_8646, class_266> slots = new EnumMap<>(class_8646.class);
    private final Map<String, class_268> teams = new HashMap<>();
    private final Map<String, class_268> holderTeams = new HashMap<>();

    /** The objectives. */
    public Collection<class_266> method_1151() { return List.copyOf(objectives.values()); }

    /** The objective of that name, or null. */
    public class_266 method_1170(String name) { return objectives.get(name); }

    /** Adds an objective; the name must be free. */
    public class_266 method_1168(String name, class_274 criterion, class_2561 displayName,
                                 class_274.class_275 renderType, boolean displayAutoUpdate, class_9020 numberFormat) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists");
        class_266 objective = new class_266(this, name, criterion, displayName, renderType, displayAutoUpdate, numberFormat);
        objectives.put(name, objective);
        return objective;
    }

    /** Removes an objective with its scores, and takes it off the display slots. */
    public void method_1194(class_266 objective) {
        objectives.remove(objective.method_1113());
        scores.remove(objective);
        slots.values().removeIf(o -> o == objective);
    }

    /** Shows an objective in a display slot; null clears the slot. */
    public void method_1158(class_8646 slot, class_266 objective) {
        if (objective == null) slots.remove(slot); else slots.put(slot, objective);
    }

    /** The holder's score under the objective, made when missing. */
    public class_9014 method_1180(class_9015 holder, class_266 objective) {
        return scores.computeIfAbsent(objective, o -> new LinkedHashMap<>()).computeIfAbsent(holder.name, h -> new class_9014());
    }

    /** Removes the holder's score under the objective. */
    public void method_1155(class_9015 holder, class_266 objective) {
        Map<String, class_9014> of = scores.get(objective);
        if (of != null) of.remove(holder.name);
    }

    /** Host: what the sidebar slot shows ("title | line | ..."), or null when it is empty. */
    public String sidebar() {
        class_266 objective = slots.get(class_8646.field_45157);
        if (objective == null) return null;
        List<SidebarView.Line> lines = new ArrayList<>();
        scores.getOrDefault(objective, Map.of()).forEach((holder, score) -> lines.add(new SidebarView.Line(
                holder, score.score, score.display != null ? score.display.getString() : holder)));
        return SidebarView.format(objective.title().getString(), lines);
    }

    /** The team of that name, or null. */
    public class_268 method_1153(String name) { return teams.get(name); }

    /** Adds a team; a name in use throws. */
    public class_268 method_1171(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team named '" + name + "' already exists");
        class_268 team = new class_268(this, name);
        teams.put(name, team);
        return team;
    }

    /** Puts the holder in the team, taking it out of any other. */
    public boolean method_1172(String holder, class_268 team) {
        holderTeams.put(holder, team);
        return true;
    }

    /** The holder's team, or null. */
    public class_268 method_1164(String holder) { return holderTeams.get(holder); }

    /** Takes the holder out of the team; it must be in it. */
    public void method_1157(String holder, class_268 team) {
        if (holderTeams.get(holder) != team) throw new IllegalStateException("'" + holder + "' is not in that team");
        holderTeams.remove(holder);
    }
}
