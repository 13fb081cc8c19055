/*
 * Holds one player's identity, role, instance claim and free-form components, with fields safe to
 * read across threads. The claim and role setters are package-private, so other classes in this
 * package change them, while components are open to any caller. Whether the player is in a game
 * depends on the claim, not the role.
 */
package net.belrorex.engine.session;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Typed registry of player-affinity state. Per player, persistent across joins.
 * Carries the current instance ID + role + arbitrary typed components.
 */
public final class PlayerSession {
    private final UUID uuid;
    private final String name;
    private final AtomicReference<UUID> currentInstanceId =
            new AtomicReference<>(null);
    private volatile SessionRole role = SessionRole.LOBBY;
    private final Map<String, Object> components = new ConcurrentHashMap<>();
    private volatile long lastSeenMs = System.currentTimeMillis();

    public PlayerSession(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID uuid() { return uuid; }
    public String name() { return name; }
    public UUID currentInstanceId() { return currentInstanceId.get(); }
    public SessionRole role() { return role; }
    public boolean isInGame() { return currentInstanceId.get() != null; }
    public long lastSeenMs() { return lastSeenMs; }

    void setRole(SessionRole r) { this.role = r; }
    /**
     * Compare-and-set from null, so only the first instance to claim wins; a second claim fails
     * until releaseClaim runs.
     */
    boolean tryClaim(UUID instanceId) {
        return currentInstanceId.compareAndSet(null, instanceId);
    }
    /**
     * Clears the claim and resets the role in two separate writes, which are not one atomic step.
     */
    void releaseClaim() { currentInstanceId.set(null); role = SessionRole.LOBBY; }
    void markSeen() { this.lastSeenMs = System.currentTimeMillis(); }

    /**
     * Unchecked: a value of another type fails with ClassCastException where the caller assigns
     * it. A missing key returns null.
     */
    @SuppressWarnings("unchecked")
    public <T> T component(String key) { return (T) components.get(key); }
    public void putComponent(String key, Object value) { components.put(key, value); }
    public void removeComponent(String key) { components.remove(key); }
    public boolean hasComponent(String key) { return components.containsKey(key); }
    public void clearComponents() { components.clear(); }
}
