package net.belrorex.modes.prophunt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Counts hunter hits per prop. Catch threshold = {@code hitsToCatch}.
 *
 * <p>Not thread-safe; no internal locking.</p>
 */
public final class PropHitTracker {

    private final int hitsToCatch;
    private final Map<UUID, Integer> hits = new HashMap<>();

    /**
     * @param hitsToCatch how many hits before a prop is caught. Must be ≥ 1.
     */
    public PropHitTracker(int hitsToCatch) {
        if (hitsToCatch < 1) throw new IllegalArgumentException("hitsToCatch < 1");
        this.hitsToCatch = hitsToCatch;
    }

    /**
     * Register a single hunter hit on the given prop.
     *
     * @return the new cumulative hit count including this one
     */
    public int registerHit(@NotNull UUID propUuid) {
        // merge starts a missing prop at 1, so the first hit returns 1.
        return hits.merge(propUuid, 1, Integer::sum);
    }

    public int hitCount(@NotNull UUID propUuid) {
        return hits.getOrDefault(propUuid, 0);
    }

    /** Reset a prop's counter. */
    public void reset(@NotNull UUID propUuid) {
        // A removed prop reads as 0 hits afterwards.
        hits.remove(propUuid);
    }

    /** True iff the prop has been hit at least {@code hitsToCatch} times. */
    public boolean isCaught(@NotNull UUID propUuid) {
        // Hits keep counting past the threshold, and any count at or above it stays caught.
        return hitCount(propUuid) >= hitsToCatch;
    }

    public int hitsToCatch() { return hitsToCatch; }

    /**
     * Hits left until catch. Never negative.
     */
    public int remainingHits(@NotNull UUID propUuid) {
        // For example, hitsToCatch 3 with 5 hits gives 0, not -2.
        return Math.max(0, hitsToCatch - hitCount(propUuid));
    }
}
