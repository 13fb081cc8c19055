package net.belrorex.engine.scheduler;

/**
 * Cancellable handle for a scheduled task. Once cancelled or completed, the
 * platform's queue will not invoke it again.
 */
public interface TaskHandle {
    void cancel();
    boolean isCancelled();
    /**
     * False after cancel(); implementations may also report false once the task has completed.
     */
    boolean isRunning();
}
