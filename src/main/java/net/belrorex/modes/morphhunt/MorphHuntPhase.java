package net.belrorex.modes.morphhunt;

/**
 * Lifecycle phases of a single MorphHunt match.
 *
 * <ul>
 *   <li>{@link #WAITING_TEAMS} — teams are settled and the match worlds are awaited.</li>
 *   <li>{@link #HUNTER_FREEZE} — hunters are held in place for
 *       {@link net.belrorex.morphhunt.MorphHuntConfig#hunterFreezeSeconds} seconds while the
 *       runners get a head start.</li>
 *   <li>{@link #RUNNING} — the hunt is on, with the hunters' tracking compass.</li>
 *   <li>{@link #ENDING} — a team has won; the match stops after
 *       {@link net.belrorex.morphhunt.MorphHuntConfig#endingPhaseSeconds} seconds.</li>
 * </ul>
 */
public enum MorphHuntPhase {
    WAITING_TEAMS,
    HUNTER_FREEZE,
    /**
     * The only phase in which a dragon kill ends the match.
     */
    RUNNING,
    ENDING
}
