package net.belrorex.engine.core;

import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2960;
import net.belrorex.engine.session.PlayerSession;

/**
 * Per-match runtime. The framework drives the lifecycle; minigames implement
 * only the mode-specific logic (kit give, victory checks, custom tick).
 */
public interface GameInstance {

    UUID instanceId();

    class_2960 modeId();

    /**
     * Every phase change is posted as a LifecyclePhaseChangeEvent on the local bus.
     */
    GameLifecycle phase();

    /**
     * Start the minigame. Called after participants have been added via
     * {@link #onPlayerJoin}. Minigame should schedule its work via
     * {@code ctx.scheduler}, then transition {@code phase} to
     * {@link GameLifecycle#RUNNING} when the match is live.
     */
    void start();

    /**
     * Stop the minigame. The framework cancels all scheduler tasks scoped
     * to this instance as a safety net.
     */
    void stop(EndReason reason);

    /**
     * One server tick. Scheduler tasks are drained before the game's own
     * tick logic runs.
     */
    void tick();

    void onPlayerJoin(PlayerSession session);

    void onPlayerLeave(PlayerSession session);

    /**
     * AbstractMinigame returns a copy, so the result does not track later joins or leaves.
     */
    Set<UUID> participants();

    int playerCount();
}
