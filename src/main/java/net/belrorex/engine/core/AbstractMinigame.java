package net.belrorex.engine.core;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_1934;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.belrorex.engine.arena.ArenaService;
import net.belrorex.engine.session.PlayerSession;
import net.belrorex.engine.session.SessionRegistry;

import org.jetbrains.annotations.Nullable;

/**
 * Convenience base for {@link GameInstance} implementations.
 *
 * <p>Handles the lifecycle state machine, participant set, scheduler
 * ticking, and teardown. Subclasses implement only the minigame-specific
 * game loop.
 *
 * <p><strong>Contract subclasses honour:</strong>
 * <ul>
 *   <li>{@link #onStart()} schedules whatever the game needs; the framework
 *       runs it inside {@link GameLifecycle#STARTING}. The game stays in
 *       STARTING until the subclass calls {@link #enterRunning()}.
 *       If {@code onStart} throws, the framework invokes
 *       {@link #stop(EndReason) stop(ERROR)} and then re-throws.</li>
 *   <li>{@link #onTick()} runs once per server tick while in
 *       {@link GameLifecycle#RUNNING}. Hot-path; no blocking I/O.</li>
 *   <li>{@link #stop(EndReason)} moves the game to ENDING; {@link #onStop}
 *       runs once the ending window has elapsed.</li>
 * </ul>
 *
 * <p><strong>Cleanup.</strong> Even if a subclass's {@code onStop} throws,
 * the framework releases sessions, cancels the scheduler and releases the
 * arena on the way out.
 */
public abstract class AbstractMinigame implements GameInstance {

    protected final GameContext ctx;

    private volatile GameLifecycle phase = GameLifecycle.CREATED;
    /**
     * A synchronized set still needs its lock held while iterating, which participants() does.
     */
    private final Set<UUID> participants = Collections.synchronizedSet(new LinkedHashSet<>());
    /** Set true the moment any stop entry point runs; later stop() calls are no-ops. */
    private final AtomicBoolean stopGuard = new AtomicBoolean(false);
    /** Set true when the cleanup phase (onStop + resource release) runs.
     *  Linear flag — once set, subsequent calls are no-ops. */
    private final AtomicBoolean cleanupGuard = new AtomicBoolean(false);

    /** Countdown until cleanup runs after stop() flips state to ENDING.
     *  Set in stop(), ticked in tick() while phase == ENDING, fires
     *  executeOnStop at 0. */
    private static final int ENDING_DURATION_TICKS = 100;
    /**
     * Stays 0 until stop() sets it to 100, which is 5 seconds at 20 ticks per second.
     */
    private volatile int endingTicksRemaining = 0;
    /** Captured at the moment stop() was called — used by the deferred
     *  cleanup so onStop runs with the original reason. */
    @Nullable private volatile EndReason pendingEndReason = null;

    protected AbstractMinigame(GameContext ctx) {
        this.ctx = ctx;
    }

    @Override public UUID instanceId() { return ctx.instanceId; }
    @Override public class_2960 modeId() { return ctx.modeId; }
    @Override public GameLifecycle phase() { return phase; }
    @Override public int playerCount() { return participants.size(); }

    @Override
    public Set<UUID> participants() {
        synchronized (participants) {
            // Returns a snapshot, so callers can iterate while players join or leave.
            return Set.copyOf(participants);
        }
    }

    // ── final lifecycle entrypoints (subclasses override onX, not these) ──

    @Override
    public final void start() {
        // Only CREATED or WAITING may start. A second start() after STARTING throws.
        if (phase != GameLifecycle.CREATED && phase != GameLifecycle.WAITING) {
            throw new IllegalStateException("Cannot start from phase " + phase);
        }
        // STARTING is set before onStart so that enterWaiting and enterRunning inside it, or stop
        // on failure, move on from here.
        transitionTo(GameLifecycle.STARTING);
        try {
            onStart();
        } catch (Throwable t) {
            // onStart may already have queued scheduler tasks. Stop with ERROR
            // and re-throw so the launcher's rollback path runs.
            ctx.log.error("onStart failed for instance {} — invoking stop(ERROR) to clean up", ctx.instanceId, t);
            try { stop(EndReason.ERROR); } catch (Throwable st) {
                ctx.log.error("stop(ERROR) failed during start-failure cleanup", st);
            }
            // Rethrown after stop(ERROR) so the launcher rolls back claims and the arena. stop
            // only enters ENDING; cleanup waits for the countdown or forceFinalise.
            throw t;
        }
        // Phase stays STARTING until the subclass calls enterRunning().
    }

    /**
     * Entry point for {@link #stop(EndReason)}.
     *
     * <p>Transitions to ENDING, records the reason and runs {@link #onEnding}.
     * The actual cleanup ({@link #executeOnStop()}) runs after
     * {@link #ENDING_DURATION_TICKS} ticks. Re-entrance is gated by
     * {@link #stopGuard} so a second invocation is a no-op.
     */
    @Override
    public final void stop(EndReason reason) {
        // Only the first stop or forceFinalise wins. A reason passed to any later call is dropped.
        if (!stopGuard.compareAndSet(false, true)) return;
        // Observers of this ENDING event run before pendingEndReason is stored.
        transitionTo(GameLifecycle.ENDING);
        pendingEndReason = reason;
        // Defer onStop + cleanup by ENDING_DURATION_TICKS; tick() counts
        // down while phase == ENDING and calls executeOnStop() at zero.
        endingTicksRemaining = ENDING_DURATION_TICKS;
        // The countdown is already armed, so cleanup still happens if onEnding throws.
        try { onEnding(reason); } catch (Throwable t) {
            ctx.log.warn("onEnding({}) failed — match will still finalise after 5s", reason, t);
        }
    }

    /**
     * Force-finalise path. Skips the ending window and runs cleanup now.
     *
     * <p>If {@code stop()} was not called first, the reason is recorded as
     * {@link EndReason#SERVER_SHUTDOWN}.
     */
    public final void forceFinalise() {
        // If stop() already ran, its reason is kept and the phase is not posted again. Cleanup
        // then runs at once, cutting the ending window short.
        if (stopGuard.compareAndSet(false, true)) {
            pendingEndReason = EndReason.SERVER_SHUTDOWN;
            transitionTo(GameLifecycle.ENDING);
        }
        executeOnStop();
    }

    /** Server tick dispatcher. Routes to {@link #onTick()} while running
     *  and to the post-match countdown while ENDING. */
    @Override
    public final void tick() {
        // The scheduler ticks in every phase, so tasks queued by onStart run while still STARTING
        // or WAITING.
        ctx.scheduler.tickOnce();
        if (phase == GameLifecycle.RUNNING) {
            onTick();
        } else if (phase == GameLifecycle.ENDING) {
            tickEnding();
        }
    }

    /** Drive the post-match countdown. At zero, finalise once.
     *
     *  <p>If onEndingTick throws, cleanup is forced immediately so the
     *  game does not stay stuck in ENDING. */
    private void tickEnding() {
        // Read before the decrement: the first ENDING tick passes 100, the hundredth passes 1 and
        // then finalises.
        int remaining = endingTicksRemaining;
        try { onEndingTick(remaining); } catch (Throwable t) {
            ctx.log.warn("onEndingTick failed at remaining={} — forcing immediate cleanup", remaining, t);
            // Cleanup runs at once so the instance never stays stuck in ENDING.
            executeOnStop();
            return;
        }
        if (--endingTicksRemaining <= 0) {
            executeOnStop();
        }
    }

    /**
     * The actual cleanup. Calls {@link #onStop} with the captured reason
     * (defaulting to {@link EndReason#ABORTED}), then always releases
     * sessions, cancels the scheduler, releases the arena and moves to ENDED.
     *
     * <p>Idempotent via {@link #cleanupGuard}.
     */
    private void executeOnStop() {
        // tickEnding, the error path and forceFinalise all reach here. Only the first call cleans
        // up.
        if (!cleanupGuard.compareAndSet(false, true)) return;
        EndReason reason = pendingEndReason;
        // Fallback for when no reason has been stored yet.
        if (reason == null) reason = EndReason.ABORTED;
        try {
            onStop(reason);
        } catch (Throwable t) {
            // The throwable is the last array element, so SLF4J logs it with its stack trace.
            ctx.log.error("onStop({}) failed for instance {} — proceeding to finally cleanup",
                new Object[]{reason, ctx.instanceId, t});
        } finally {
            SessionRegistry sessions = ctx.services.getOrNull(SessionRegistry.class);
            if (sessions != null) {
                // Each release has its own try/catch so one bad session does not skip the others.
                for (UUID uuid : participants()) {
                    try {
                        sessions.release(uuid);
                    } catch (Throwable t) {
                        ctx.log.warn("Session release failed for {}", uuid, t);
                    }
                }
            }
            // Every release step is guarded separately, so a failure in one still lets the later
            // steps and ENDED run.
            try {
                ctx.scheduler.cancelAll();
            } catch (Throwable t) {
                ctx.log.warn("Scheduler cancelAll failed", t);
            }
            // Return the arena as the last step; a null arena is legal, so
            // only release what was allocated.
            try {
                ArenaService arenas = ctx.services.getOrNull(ArenaService.class);
                if (arenas != null && ctx.arena != null) {
                    arenas.release(ctx.arena);
                }
            } catch (Throwable t) {
                ctx.log.warn("Arena release failed for instance {}", ctx.instanceId, t);
            }
            // ENDED is posted last, so its observers see sessions, tasks and the arena already
            // released.
            transitionTo(GameLifecycle.ENDED);
        }
    }

    @Override
    public final void onPlayerJoin(PlayerSession session) {
        // No phase check here. The player is counted before the hook runs, so onPlayerJoined sees
        // the new count.
        participants.add(session.uuid());
        onPlayerJoined(session);
    }

    @Override
    public final void onPlayerLeave(PlayerSession session) {
        // Removed before the hook, so onPlayerLeft sees the reduced playerCount().
        participants.remove(session.uuid());
        onPlayerLeft(session);
    }

    // ── helpers for subclasses ──

    /** Move to {@link GameLifecycle#WAITING} from {@link #onStart()} when you
     *  need a pre-game freeze window before the match becomes live. The
     *  framework never calls this on its own. */
    protected final void enterWaiting() {
        // A game already stopped stays in ENDING, so its countdown and cleanup still run.
        if (stopGuard.get()) return;
        transitionTo(GameLifecycle.WAITING);
    }

    /** Move to {@link GameLifecycle#RUNNING} from {@link #onStart()}. The
     *  framework leaves the game in STARTING until the subclass calls this. */
    protected final void enterRunning() {
        if (stopGuard.get()) return;
        transitionTo(GameLifecycle.RUNNING);
    }

    // ── subclass hooks ──

    /** Subscribe to events, schedule kit grants / countdowns / win checks.
     *  Call {@link #enterRunning()} once the match is live; if you also need
     *  a pre-game freeze window call {@link #enterWaiting()} first. */
    protected abstract void onStart();

    /** Game-loop step. Only called while phase == RUNNING. */
    protected abstract void onTick();

    /** Release every resource owned by this instance. The framework cleans
     *  up sessions, the scheduler and the arena automatically — only put
     *  the minigame-specific state-release logic here. */
    protected abstract void onStop(EndReason reason);

    /** Optional hook for when a participant joins. No-op default. */
    protected void onPlayerJoined(PlayerSession session) {}

    /**
     * Optional hook for when a participant departs via
     * {@link #onPlayerLeave(PlayerSession)}. Subclasses override this to
     * e.g. eliminate the leaver or trigger early-victory checks. No-op default.
     */
    protected void onPlayerLeft(PlayerSession session) {}

    /**
     * Fires synchronously inside stop(), at the start of the ending window.
     * Subclasses override for match-end side effects.
     *
     * <p>Default: set connected, non-spectating participants to SPECTATOR
     * and spawn celebration particles at the arena centre. Both are
     * best-effort.
     */
    protected void onEnding(EndReason reason) {
        setAliveParticipantsToSpectator();
        spawnCelebrationFirework();
    }

    /**
     * Fires every tick while phase == ENDING, before
     * {@code endingTicksRemaining} decrements. {@code ticksRemaining} is the
     * value before decrement, from {@code 100} on the first tick down to
     * {@code 1} on the tick when executeOnStop fires. Default re-fires the
     * celebration particles every 20 ticks.
     */
    protected void onEndingTick(int ticksRemaining) {
        // remaining counts DOWN; modulo-20 cadence fires about once a second.
        if (ticksRemaining > 0 && ticksRemaining % 20 == 0) {
            // Over remaining values 100 to 1, this fires at 100, 80, 60, 40 and 20, giving five
            // bursts.
            spawnCelebrationFirework();
        }
    }

    // ── shared victory feedback helpers ──

    private void setAliveParticipantsToSpectator() {
        for (UUID uuid : participants()) {
            class_3222 p = ctx.server.method_3760().method_14602(uuid);
            if (p == null || p.method_7325()) continue; // already spectator or offline
            try {
                p.method_7336(class_1934.field_9219);
            } catch (Throwable t) {
                ctx.log.debug("Failed to set spectator on {}", uuid, t);
            }
        }
    }

    private void spawnCelebrationFirework() {
        if (ctx.arena == null) return;
        class_3218 world = ctx.arena.world();
        if (world == null) return;
        try {
            class_2338 pos = world.method_74854().method_74897();
            // Emit a few particle bursts at random offsets around the arena centre.
            for (int i = 0; i < 6; i++) {
                // Each burst lands up to 3 blocks either side of the block centre on x and z, 2
                // blocks up.
                double dx = (world.method_8409().method_43058() - 0.5) * 6.0;
                double dz = (world.method_8409().method_43058() - 0.5) * 6.0;
                world.method_65096(
                    class_2398.field_11248,
                    pos.method_10263() + 0.5 + dx,
                    pos.method_10264() + 2.0,
                    pos.method_10260() + 0.5 + dz,
                    30, 0.5, 1.0, 0.5, 0.05);
            }
        } catch (Throwable t) {
            ctx.log.debug("Celebration firework failed", t);
        }
    }

    private void transitionTo(GameLifecycle next) {
        GameLifecycle prev = phase;
        phase = next;
        // Posted on every call without comparing phases, including from stop paths during a failed
        // start.
        ctx.localBus.post(new LifecyclePhaseChangeEvent(this, prev, next));
    }
}
