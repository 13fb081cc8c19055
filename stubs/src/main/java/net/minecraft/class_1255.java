// Stand-in for the game's thread executor (intermediary class_1255): a queue of tasks for its thread.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public abstract class class_1255<R extends Runnable> implements Executor {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** Queues the task for the thread's next pass over its tasks. */
    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /** Host: runs the queued tasks, including those queued while running. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }
}
