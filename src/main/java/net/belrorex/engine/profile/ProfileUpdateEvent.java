package net.belrorex.engine.profile;

import java.util.UUID;

/**
 * Emitted by {@link ProfileService} after a successful
 * {@code awardMatchReward} call and published on the
 * {@link ProfileUpdateBus}.
 *
 * <p>Carries both endpoints so subscribers can render a delta without
 * re-querying the database.
 */
public record ProfileUpdateEvent(
        UUID            uuid,
        ProfileSnapshot before,
        ProfileSnapshot after,
        String          reason
) {
    /**
     * Strictly greater, so staying on the same level is not a level-up.
     */
    public boolean leveledUp() { return after.level() > before.level(); }
    /**
     * These are differences of stored values. Example: balance 30 and a -50 award give coinsDelta
     * -30.
     */
    public long    coinsDelta() { return after.coins()    - before.coins();  }
    public long    xpDelta()    { return after.totalXp()  - before.totalXp(); }
}
