package net.belrorex.engine.npc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Thread-safe registry of NPC behaviours by key. The platform registers
 * {@code coming_soon}; each game mode registers its lobby behaviour at
 * SERVER_STARTING.
 */
public final class NpcBehaviorRegistry {

    private final Map<String, NpcBehavior> behaviors = new ConcurrentHashMap<>();

    /**
     * Register a behaviour under its key. A second registration under the same
     * key replaces the first with a warning, since most callers do not catch.
     */
    public void register(@NotNull NpcBehavior behavior) {
        NpcBehavior previous = behaviors.put(behavior.key(), behavior);
        if (previous != null) {
            NpcService.LOG.warn("NPC behavior '{}' registered twice \u2014 the later one replaces it", behavior.key());
        }
    }

    /** The behaviour under {@code key}, or null when none is registered. */
    @Nullable
    public NpcBehavior get(@Nullable String key) {
        return key == null ? null : behaviors.get(key);
    }
}
