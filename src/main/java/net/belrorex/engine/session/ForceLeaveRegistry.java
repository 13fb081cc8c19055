package net.belrorex.engine.session;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-player registry of {@link ForceLeaveHandler}s. Games call
 * {@link #register} when they put a player into their match and
 * {@link #unregister} when the player leaves.
 */
public final class ForceLeaveRegistry {

    private final Map<UUID, ForceLeaveHandler> handlers = new ConcurrentHashMap<>();

    public void register(@NotNull UUID uuid, @NotNull ForceLeaveHandler h) {
        // Replaces any handler already registered for this player, so the last registration wins.
        handlers.put(uuid, h);
    }

    public void unregister(@NotNull UUID uuid) {
        handlers.remove(uuid);
    }

    @Nullable
    public ForceLeaveHandler lookup(@NotNull UUID uuid) {
        return handlers.get(uuid);
    }

    /**
     * True only while a handler is registered, independent of any SessionRegistry claim.
     */
    public boolean isInMatch(@NotNull UUID uuid) {
        return handlers.containsKey(uuid);
    }
}
