package net.belrorex.engine.core;

public enum GameLifecycle {
    CREATED,     // instance built, not started
    WAITING,     // accepting participants, pre-game freeze window
    STARTING,    // onStart() has run; not yet ticking the game loop
    RUNNING,     // tick loop live, accepting input
    ENDING,      // post-match window; onStop() runs when it elapses
    ENDED;

    /**
     * Only ENDED is terminal. ENDING still ticks and runs cleanup.
     */
    public boolean isTerminal() { return this == ENDED; }
    public boolean canAcceptPlayers() {
        // Players are accepted until RUNNING. From RUNNING on, including ENDING and ENDED, this
        // returns false.
        return this == CREATED || this == WAITING || this == STARTING;
    }
}
