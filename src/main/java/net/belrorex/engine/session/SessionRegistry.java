package net.belrorex.engine.session;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

/**
 * Single source of truth for {@link PlayerSession} objects. Sessions outlive
 * individual instances — a player's components survive between matches.
 */
public final class SessionRegistry {
    private final Map<UUID, PlayerSession> byUuid = new ConcurrentHashMap<>();
    private final Map<UUID, SessionTicket> tickets = new ConcurrentHashMap<>();

    /** Get-or-create a session for a player; the name is taken when the session is created. */
    public PlayerSession getOrCreate(class_3222 player) {
        UUID id = player.method_5667();
        // The name is fixed when the session is created; later name changes are not picked up.
        return byUuid.computeIfAbsent(id, k -> new PlayerSession(id, player.method_5477().getString()));
    }

    public Optional<PlayerSession> get(UUID uuid) {
        return Optional.ofNullable(byUuid.get(uuid));
    }

    public Collection<PlayerSession> all() {
        // A read-only live view that reflects sessions added after the call.
        return Collections.unmodifiableCollection(byUuid.values());
    }

    /** Atomic claim: succeeds iff the session is not currently in another instance. */
    public Optional<SessionTicket> claim(UUID playerUuid, UUID instanceId) {
        // Fails for players without a session, so getOrCreate must run before claim.
        PlayerSession s = byUuid.get(playerUuid);
        if (s == null) return Optional.empty();
        if (!s.tryClaim(instanceId)) return Optional.empty();
        SessionTicket t = new SessionTicket(s, instanceId);
        tickets.put(playerUuid, t);
        // The role becomes PLAYING only after the ticket is stored, so release() can already find
        // a claimed session.
        s.setRole(SessionRole.PLAYING);
        return Optional.of(t);
    }

    /** Release the session's instance claim (if any). Idempotent. */
    public void release(UUID playerUuid) {
        // Removing the ticket is the guard: a second release finds nothing and does nothing.
        SessionTicket t = tickets.remove(playerUuid);
        if (t != null) {
            t.markReleased();
            t.session().releaseClaim();
        }
    }

    public void setSpectator(UUID playerUuid) {
        PlayerSession s = byUuid.get(playerUuid);
        if (s != null) s.setRole(SessionRole.SPECTATING);
    }

    public void setRoleQueued(UUID playerUuid) {
        PlayerSession s = byUuid.get(playerUuid);
        if (s != null) s.setRole(SessionRole.QUEUED);
    }

    public void setRoleLobby(UUID playerUuid) {
        PlayerSession s = byUuid.get(playerUuid);
        if (s != null) s.setRole(SessionRole.LOBBY);
    }

    /** Player disconnect — release any claim, mark seen, keep session in registry. */
    public void onDisconnect(UUID playerUuid) {
        // The session stays in the registry, so components survive a reconnect.
        release(playerUuid);
        PlayerSession s = byUuid.get(playerUuid);
        if (s != null) s.markSeen();
    }

    public int activePlayerCount() { return byUuid.size(); }
}
