package net.belrorex.engine.session;

import java.util.UUID;

/**
 * Transient claim linking a {@link PlayerSession} to a specific {@code GameInstance}.
 * Marked released when {@link SessionRegistry#release} frees the session.
 */
public final class SessionTicket {
    private final PlayerSession session;
    private final UUID instanceId;
    /**
     * Set once by SessionRegistry.release and never cleared; a new claim creates a new ticket
     * instead of reusing this one.
     */
    private volatile boolean released;

    SessionTicket(PlayerSession session, UUID instanceId) {
        this.session = session;
        this.instanceId = instanceId;
    }

    public PlayerSession session() { return session; }
    public UUID instanceId() { return instanceId; }
    public boolean isReleased() { return released; }

    void markReleased() { this.released = true; }
}
