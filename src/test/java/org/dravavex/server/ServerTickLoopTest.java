/*
 * Checks the tick loop's catch-up rule against a fake clock, and checks that the global scheduler
 * runs a task rescheduled from inside itself only on the following tick.
 */
package org.dravavex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.dravavex.api.scheduler.ScheduledTask;
import org.dravavex.server.scheduler.CloudGlobalScheduler;
import org.junit.jupiter.api.Test;

class ServerTickLoopTest {

    private static long millis(long value) {
        return TimeUnit.MILLISECONDS.toNanos(value);
    }

    @Test
    void aLateTickSkipsAheadAndCatchesUpAtMostFiveTicks() throws InterruptedException {
        AtomicLong clock = new AtomicLong();
        AtomicBoolean running = new AtomicBoolean(true);
        List<Long> waits = new ArrayList<>();
        // The loop reads time from the fake clock and calls the second function to wait; that
        // function records the wait and clears running, so the loop stops at its first wait.
        ServerTickLoop loop = new ServerTickLoop(clock::get, nanos -> {
            waits.add(nanos);
            running.set(false);
        });
        List<Long> deadlines = new ArrayList<>();

        // Each tick is handed its next deadline; moving the clock to 370 ms during the first tick
        // makes that tick late.
        loop.run(running::get, nextDeadline -> {
            deadlines.add(nextDeadline);
            if (deadlines.size() == 1) {
                clock.set(millis(370));
            }
        });

        // The first tick ran 370 ms: three ticks are skipped, five run back to back, then it waits.
        assertEquals(List.of(millis(50), millis(200), millis(250), millis(300), millis(350), millis(400)), deadlines);
        // The single wait runs from the clock, still at 370 ms because later ticks leave it alone,
        // to the last deadline of 400 ms: 30 ms.
        assertEquals(List.of(millis(30)), waits);
    }

    @Test
    void aTaskThatSchedulesItselfOneTickAheadRunsOnceATick() {
        CloudGlobalScheduler scheduler = new CloudGlobalScheduler();
        List<Integer> runs = new ArrayList<>();
        Consumer<ScheduledTask> again = new Consumer<>() {
            @Override
            public void accept(ScheduledTask task) {
                runs.add(runs.size());
                if (runs.size() < 10) {
                    // This call comes while the scheduler is ticking, and the assertion below
                    // shows the new run waits for the next tick instead of joining the current
                    // one.
                    scheduler.runDelayed(null, this, 1);
                }
            }
        };
        // With a delay of 1 the first run happens on the first tick, so two ticks give runs 0 and
        // 1 even though the task would go on to ten.
        scheduler.runDelayed(null, again, 1);

        scheduler.tick();
        scheduler.tick();

        assertEquals(List.of(0, 1), runs);
    }
}
