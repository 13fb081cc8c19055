package net.belrorex.modes.lavarising;

/**
 * Lifecycle phases of a single LavaRising match.
 *
 * <ul>
 *   <li>{@link #GRACE} — grace window, lava static. Length is
 *       {@link LavaRisingConfig#graceMinutes} minutes.</li>
 *   <li>{@link #ARENA_PREP} — V2 arena preparation, lasting
 *       {@link LavaRisingConfig#arenaPrepSeconds} seconds.</li>
 *   <li>{@link #RISING} — PvP on, lava rises every
 *       {@code effectiveRiseIntervalTicks}.</li>
 *   <li>{@link #ENDING} — the round is over.</li>
 * </ul>
 */
public enum LavaRisingPhase {
    GRACE,
    ARENA_PREP,
    /**
     * This is the only phase in which the scoreboard shows PvP open and the lava Y, and the only
     * one the lavsure command changes.
     */
    RISING,
    ENDING
}
