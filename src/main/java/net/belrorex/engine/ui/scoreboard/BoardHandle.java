package net.belrorex.engine.ui.scoreboard;

/**
 * Per-viewer scoreboard handle.
 */
public interface BoardHandle {

    /** Replaces the displayed title and lines. */
    void update(BoardTemplate template);

    /** Detaches the scoreboard. */
    void release();

    boolean isActive();
}
