package net.belrorex.modes.prophunt;

/** Game-wide phase. Differs from {@link GamePhase} (inner hide/hunt detail). */
public enum ProphuntPhase {
    /**
     * Each constant has its own label in ProphuntScoreboard.phaseLine.
     */
    COUNTDOWN,
    HIDING,
    PLAYING
}
