package net.belrorex.modes.morphhunt;

/**
 * The two sides of a MorphHunt match, plus the state of a player who has not picked one yet.
 *
 * <ul>
 *   <li>{@link #HUNTER} — hunts the runners; frozen during HUNTER_FREEZE.</li>
 *   <li>{@link #RUNNER} — runs, and wins by outlasting the hunters or killing the dragon.</li>
 *   <li>{@link #UNDECIDED} — no pick yet; MorphHuntGame makes these hunters at the start.</li>
 * </ul>
 */
public enum MorphHuntTeam {
    HUNTER,
    RUNNER,
    UNDECIDED
}
