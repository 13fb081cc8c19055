package net.belrorex.modes.prophunt;

/**
 * Per-player role in a running Prop Hunt round.
 */
public enum PropHuntRole {
    HUNTER,
    PROP,
    /**
     * SPECTATOR is a third role with no counterpart in ProphuntTeam.
     */
    SPECTATOR
}
