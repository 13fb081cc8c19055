// Stand-in for the game's scoreboard (intermediary class_269): teams by name and score holders' teams.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_269 {
    private final Map<String, class_268> teams = new HashMap<>();
    private final Map<String, class_268> holderTeams = new HashMap<>();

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
