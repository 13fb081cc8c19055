// Stand-in for the game's player-info packet (intermediary class_2703): the players it announces,
// each listed in the tab list or not.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import com.mojang.authlib.GameProfile;

public class class_2703 implements class_2596<Object> {
    private final EnumSet<class_5893> actions;
    private final List<class_2705> entries = new ArrayList<>();

    public class_2703(EnumSet<class_5893> actions, Collection<class_3222> players) {
        this.actions = actions;
        for (class_3222 p : players) entries.add(new class_2705(p));
    }

    /** Host: the line a player's connection records, e.g. "player info alice, Guide unlisted". */
    @Override public String toString() {
        return "player info " + entries.stream()
                .map(e -> e.profile().name() + (e.listed() ? "" : " unlisted"))
                .collect(Collectors.joining(", "));
    }

    /** What a player-info packet updates. */
    public enum class_5893 { field_29136, field_40700, field_29138, field_29137 }

    /** One player's entry. */
    public record class_2705(GameProfile profile, boolean listed) {
        public class_2705(class_3222 player) {
            this(player.method_7334(), true);
        }
    }
}
