/*
 * Roles a player session can hold; new sessions start as LOBBY.
 */
package net.belrorex.engine.session;

public enum SessionRole {
    LOBBY,
    QUEUED,
    PLAYING,
    SPECTATING
}
