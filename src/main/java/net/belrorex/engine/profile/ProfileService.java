package net.belrorex.engine.profile;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Profile storage — coins and XP.
 *
 * <p>{@link ProfileServiceFallback} is a JSON-backed implementation usable
 * without a database.</p>
 *
 * <p>Implementations are responsible for clamping (never negative) and
 * for emitting a {@link ProfileUpdateEvent} on {@link #bus()} any time
 * a snapshot's values change.</p>
 */
public interface ProfileService {

    /** Config driving reward amounts. */
    @NotNull
    RewardConfig rewards();

    /** Profile event bus; publishes on balance/xp mutations. */
    @NotNull
    ProfileUpdateBus bus();

    /** Create a blank profile on first join if absent. */
    void ensureRegistered(@NotNull UUID uuid, @NotNull String name);

    /**
     * Read-only snapshot of current balance/lifetime/xp. Returns
     * {@link ProfileSnapshot#empty} for unknown uuids.
     */
    @NotNull
    ProfileSnapshot snapshot(@NotNull UUID uuid);

    /**
     * Apply a match reward: adds {@code deltaCoins} to balance (clamped at
     * zero) and {@code deltaXp} to XP, bumps lifetime if positive.
     * Returns the updated snapshot.
     */
    @NotNull
    ProfileSnapshot awardMatchReward(
            @NotNull UUID uuid,
            long deltaCoins,
            long deltaXp,
            @NotNull String reason,
            @Nullable String modeId,
            @Nullable UUID matchId
    );
}
