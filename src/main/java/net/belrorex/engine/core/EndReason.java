/*
 * Why a match ended; stop records it and onStop receives it.
 */
package net.belrorex.engine.core;

public enum EndReason {
    VICTORY,
    TIMEOUT,
    ABORTED,
    INSUFFICIENT_PLAYERS,
    SERVER_SHUTDOWN,
    ERROR
}
