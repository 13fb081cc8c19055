/*
 * Keeps tick tasks in one list that tickOnce walks, advancing a private counter and firing each
 * entry whose target tick has been reached. The schedule methods stamp entries with the current
 * counter plus a delay and return the entry itself as the handle. Async work goes to the supplied
 * pool, and its follow-up goes through serverThreadDispatcher.
 */
package net.belrorex.engine.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default scheduler — single-threaded tick clock pumped from the server thread.
 * See {@link Scheduler} for contract.
 */
public final class SchedulerImpl implements Scheduler {
    private static final Logger LOG = LoggerFactory.getLogger(SchedulerImpl.class);

    /**
     * Copy-on-write, so tickOnce walks a snapshot: removing entries mid-loop is allowed, and tasks
     * added by a callback are first checked on the next tick.
     */
    private final List<TaskEntry> tasks = new CopyOnWriteArrayList<>();
    private final ExecutorService asyncPool;
    /**
     * By default the follow-up runs directly on the worker thread. The field is volatile, so a
     * dispatcher set later is seen by pool jobs.
     */
    private volatile Consumer<Runnable> serverThreadDispatcher = Runnable::run;
    private long tickCounter = 0L;

    public SchedulerImpl(ExecutorService asyncPool) {
        this.asyncPool = asyncPool;
    }

    public void setServerThreadDispatcher(Consumer<Runnable> dispatcher) {
        this.serverThreadDispatcher = dispatcher;
    }

    @Override
    public TaskHandle runLater(int ticks, Runnable r) {
        if (ticks < 0) throw new IllegalArgumentException("ticks must be >= 0");
        // Period 0 marks a one-shot. tickOnce increments before it compares, so at counter 5 both
        // 0 and 1 ticks (targets 5 and 6) fire on the very next tick.
        TaskEntry e = new TaskEntry(tickCounter + ticks, 0, t -> r.run());
        tasks.add(e);
        return e;
    }

    @Override
    public TaskHandle runEvery(int periodTicks, Consumer<Long> onTick) {
        if (periodTicks < 1) throw new IllegalArgumentException("periodTicks must be >= 1");
        // The first run is one full period ahead: at counter 10 with period 3, it fires at ticks
        // 13, 16, 19 and so on.
        TaskEntry e = new TaskEntry(tickCounter + periodTicks,
                periodTicks, onTick);
        tasks.add(e);
        return e;
    }

    @Override
    public TaskHandle runRepeating(int delayTicks, int periodTicks, Consumer<Long> onTick) {
        if (delayTicks < 0 || periodTicks < 1) {
            throw new IllegalArgumentException("delay >= 0, period >= 1");
        }
        TaskEntry e = new TaskEntry(tickCounter + delayTicks,
                periodTicks, onTick);
        tasks.add(e);
        return e;
    }

    @Override
    public TaskHandle runAsync(Runnable async, Runnable thenOnServer) {
        // Returned at once. The job checks cancellation before the async part, before dispatching
        // and again on the dispatched side, so cancel can stop it at any of those points.
        AsyncEntry handle = new AsyncEntry();
        asyncPool.submit(() -> {
            if (handle.isCancelled()) return;
            try {
                async.run();
            } catch (Throwable t) {
                // A failed async part ends the task, and the follow-up is skipped.
                LOG.error("Async task failed", t);
                handle.markDone();
                return;
            }
            if (thenOnServer != null && !handle.isCancelled()) {
                serverThreadDispatcher.accept(() -> {
                    if (!handle.isCancelled()) {
                        try { thenOnServer.run(); } catch (Throwable t) {
                            LOG.error("Async-then task failed", t);
                        }
                    }
                    handle.markDone();
                });
            } else {
                handle.markDone();
            }
        });
        return handle;
    }

    @Override
    public void cancelAll() {
        // Flags every entry first, so code holding a handle sees isCancelled, and only then
        // empties the list.
        for (TaskEntry e : tasks) e.cancel();
        tasks.clear();
    }

    @Override
    public void tickOnce() {
        tickCounter++;
        for (TaskEntry e : tasks) {
            if (e.isCancelled()) { tasks.remove(e); continue; }
            if (e.fireAtTick <= tickCounter) {
                // A throwing action is only logged and is still rescheduled or removed below, so
                // one failure does not stop a repeating task.
                try { e.action.accept(tickCounter); } catch (Throwable t) {
                    LOG.error("Scheduled task failed",  t);
                }
                if (e.periodTicks <= 0) {
                    e.cancel();
                    tasks.remove(e);
                } else {
                    // The next run counts from the tick it actually fired on, not from its old
                    // target.
                    e.fireAtTick = tickCounter + e.periodTicks;
                }
            }
        }
    }

    private static final class TaskEntry implements TaskHandle {
        long fireAtTick;
        final int periodTicks;
        final Consumer<Long> action;
        final AtomicBoolean cancelled = new AtomicBoolean(false);

        TaskEntry(long fireAtTick, int periodTicks,
                  Consumer<Long> action) {
            this.fireAtTick = fireAtTick;
            this.periodTicks = periodTicks;
            this.action = action;
        }

        @Override public void cancel() { cancelled.set(true); }
        @Override public boolean isCancelled() { return cancelled.get(); }
        /**
         * tickOnce cancels a one-shot after it fires, which is what makes it stop reporting as
         * running.
         */
        @Override public boolean isRunning() { return !cancelled.get(); }
    }

    private static final class AsyncEntry implements TaskHandle {
        final AtomicBoolean cancelled = new AtomicBoolean(false);
        final AtomicBoolean done = new AtomicBoolean(false);
        @Override public void cancel() { cancelled.set(true); }
        @Override public boolean isCancelled() { return cancelled.get(); }
        @Override public boolean isRunning() { return !cancelled.get() && !done.get(); }
        void markDone() { done.set(true); }
    }
}
