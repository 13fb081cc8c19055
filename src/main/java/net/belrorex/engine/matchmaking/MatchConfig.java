package net.belrorex.engine.matchmaking;

import java.util.List;
import java.util.Objects;

import net.belrorex.engine.arena.ArenaTemplate;

/**
 * A queueable mode: its key and name, the maps it plays, its player bounds, the wait-lobby
 * countdown in ticks (20 ticks = 1 s) and the trigger that launches a match.
 */
public record MatchConfig(String modeKey,
                          String displayName,
                          List<ArenaTemplate> templates,
                          int minPlayers,
                          int maxPlayers,
                          int prepTicks,
                          MatchTrigger trigger) {

    public MatchConfig {
        Objects.requireNonNull(modeKey, "modeKey");
        Objects.requireNonNull(displayName, "displayName");
        Objects.requireNonNull(trigger, "trigger");
        if (templates == null || templates.isEmpty()) {
            throw new IllegalArgumentException("Mode " + modeKey + " has no map templates");
        }
        if (minPlayers < 1 || maxPlayers < minPlayers) {
            throw new IllegalArgumentException("Mode " + modeKey + " needs 1 <= min <= max, got "
                    + minPlayers + ".." + maxPlayers);
        }
        templates = List.copyOf(templates);
    }
}
