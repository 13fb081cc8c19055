package net.belrorex.engine.skill;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * In-memory cooldown tracker for skills. Keyed by (playerUuid, skillId).
 *
 * <p>Cooldowns are not persisted; they live only as long as this instance.
 */
public final class SkillCooldownService {

    /** expiry timestamp (epoch millis) keyed by skillId, keyed by player UUID. */
    private final Map<UUID, Map<String, Long>> expiries = new ConcurrentHashMap<>();

    /**
     * Negative durations are clamped to 0, so the expiry is now; with the >= check in
     * isOnCooldown, a zero-length cooldown never reports as active.
     */
    public void set(@NotNull UUID player, @NotNull String skill, long durationMillis) {
        long expiry = System.currentTimeMillis() + Math.max(0L, durationMillis);
        // The inner map is concurrent as well, so different skills of one player can be set and
        // cleared from several threads.
        expiries.computeIfAbsent(player, k -> new ConcurrentHashMap<>()).put(skill, expiry);
    }

    /**
     * Expired entries are removed here, on read, rather than by a timer; an entry stays in the map
     * until this or clear() touches it.
     */
    public boolean isOnCooldown(@NotNull UUID player, @NotNull String skill) {
        Map<String, Long> inner = expiries.get(player);
        if (inner == null) return false;
        Long expiry = inner.get(skill);
        if (expiry == null) return false;
        // Expiry is inclusive: at exactly the expiry millisecond the skill is usable again.
        if (System.currentTimeMillis() >= expiry) {
            // Removed only while it still holds this expiry, so a cooldown set meanwhile stays.
            inner.remove(skill, expiry);
            return false;
        }
        return true;
    }

    /** Remaining cooldown in millis. 0 if not on cooldown. */
    public long remainingMillis(@NotNull UUID player, @NotNull String skill) {
        Map<String, Long> inner = expiries.get(player);
        if (inner == null) return 0;
        Long expiry = inner.get(skill);
        if (expiry == null) return 0;
        // Unlike isOnCooldown, this never evicts; an expired entry yields 0 and stays in the map.
        return Math.max(0L, expiry - System.currentTimeMillis());
    }

    /** Clear all cooldowns for a player. */
    public void clearPlayer(@NotNull UUID player) {
        expiries.remove(player);
    }

    /** Force-clear a single cooldown. */
    public void clear(@NotNull UUID player, @NotNull String skill) {
        Map<String, Long> inner = expiries.get(player);
        if (inner != null) inner.remove(skill);
    }
}
