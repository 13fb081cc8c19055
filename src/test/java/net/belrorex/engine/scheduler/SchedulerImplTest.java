/*
 * Ticks the scheduler by hand. A task delayed by 3 runs on the third tick and only once. A task
 * cancelled before its tick never runs.
 */
package net.belrorex.engine.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;

class SchedulerImplTest {

    @Test
    void delayedTaskRunsOnItsTickAndACancelledOneNever() {
        SchedulerImpl scheduler = new SchedulerImpl(Executors.newSingleThreadExecutor());
        List<String> ran = new ArrayList<>();
        scheduler.runLater(3, () -> ran.add("late"));
        // Cancelled at once. Otherwise it would run on the first tick and appear before "late".
        scheduler.runLater(1, () -> ran.add("cancelled")).cancel();

        scheduler.tickOnce();
        scheduler.tickOnce();
        assertEquals(List.of(), ran);
        scheduler.tickOnce();
        assertEquals(List.of("late"), ran);
        // A fourth tick shows the delayed task does not run again.
        scheduler.tickOnce();
        assertEquals(List.of("late"), ran);
    }
}
