package net.belrorex.engine.scheduler;

import java.util.function.Consumer;

/**
 * Server-thread task scheduler for minigame match logic.
 *
 * <p>The scheduler exposes four primitives:
 * <ul>
 *   <li>{@link #runLater(int, Runnable)} — fire once after N ticks</li>
 *   <li>{@link #runRepeating(int, int, java.util.function.Consumer)} — fire on a fixed period</li>
 *   <li>{@link #runEvery(int, java.util.function.Consumer)} — fire after one period, then on that fixed period,
 *       equivalent to {@code runRepeating(period, period, c)}</li>
 *   <li>{@link #runAsync(Runnable, Runnable)} — run on a worker pool, optionally
 *       completing on the server thread</li>
 * </ul>
 *
 * <p>Tick callbacks fire on whichever thread calls {@link #tickOnce()}, which is
 * meant to be the Minecraft server thread so world mutations stay safe.
 */
public interface Scheduler {

    /** Run {@code r} once after {@code ticks} server ticks (≥ 0). */
    TaskHandle runLater(int ticks, Runnable r);

    /**
     * Run on a repeating fixed interval. The first invocation fires after
     * {@code delayTicks}, and subsequent ones every {@code periodTicks}.
     *
     * @param delayTicks  initial delay (≥ 0)
     * @param periodTicks period of the repeating tick; values &lt; 1 throw IllegalArgumentException
     */
    TaskHandle runRepeating(int delayTicks, int periodTicks, Consumer<Long> onTick);

    /**
     * Convenience overload: first invocation fires after {@code periodTicks}
     * and repeats every {@code periodTicks}. Equivalent to
     * {@code runRepeating(periodTicks, periodTicks, c)}.
     *
     * @param periodTicks period of the repeating tick (≥ 1)
     */
    TaskHandle runEvery(int periodTicks, Consumer<Long> onTick);

    /** Run {@code async} on the engine worker pool, then optionally {@code then} on the server thread. */
    TaskHandle runAsync(Runnable async, Runnable thenOnServer);

    /** Cancel every tick-scheduled task and clear the queue. */
    void cancelAll();

    /**
     * Drive one tick of the scheduler. MUST be called from the server thread exactly
     * once per server tick.
     */
    void tickOnce();
}
