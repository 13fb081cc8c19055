package net.belrorex.modes.prophunt;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the "next hunter" designation. Backed by a single atomic reference.
 */
public final class HunterDesignationService {

    /**
     * Null means no hunter is designated.
     */
    private final AtomicReference<UUID> designated = new AtomicReference<>(null);

    public void designate(@Nullable UUID uuid) {
        this.designated.set(uuid);
    }

    /** Returns the currently designated hunter (or null). Non-destructive peek. */
    @Nullable
    public UUID current() {
        return designated.get();
    }

    /** Atomically reads and clears. Returns null if nothing was designated. */
    @Nullable
    public UUID consume() {
        // getAndSet means two concurrent consumers can never both receive the same UUID.
        return designated.getAndSet(null);
    }

    /**
     * Clear the designation if it matches the given uuid.
     */
    public void clearIf(@Nullable UUID uuid) {
        if (uuid == null) return;
        // Compare-and-set leaves a newer designation for a different player intact.
        designated.compareAndSet(uuid, null);
    }
}
