package net.belrorex.engine.profile;

import java.util.UUID;

/**
 * Immutable snapshot of a player's progression state at a single point
 * in time. Returned from {@link ProfileService#snapshot(UUID)} and
 * embedded inside {@link ProfileUpdateEvent} so listeners can render
 * a "before → after" delta.
 *
 * <p>The {@code level} field is computed from {@code totalXp} at
 * construction time so callers don't have to repeat the
 * {@link LevelMath#levelOf(long)} call on every read.
 */
public record ProfileSnapshot(UUID uuid,
                               long coins,
                               long lifetimeEarned,
                               long totalXp,
                               int  level) {

    /** Empty placeholder for "player has no row yet" paths. */
    public static ProfileSnapshot empty(UUID uuid) {
        // The level is fixed at 0 here rather than derived through LevelMath.levelOf, unlike of().
        return new ProfileSnapshot(uuid, 0L, 0L, 0L, 0);
    }

    public static ProfileSnapshot of(UUID uuid, long coins, long lifetime, long xp) {
        // Passing the same xp always yields the same level, since it is computed once here.
        return new ProfileSnapshot(uuid, coins, lifetime, xp, LevelMath.levelOf(xp));
    }
}
