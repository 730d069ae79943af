/*
 * Checks, on the shared TaskScheduler singleton, that a periodic task keeps running and a one-shot
 * task runs only once. Latches let the test wait on the scheduler's threads instead of sleeping
 * for fixed times.
 */
package ru.calbeto.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {

    private final TaskScheduler scheduler = TaskScheduler.getInstance();

    @After
    public void stop() {
        // Stopping after each test keeps the singleton from running this test's tasks during the
        // next one.
        scheduler.stop();
    }

    @Test
    public void runsPeriodicTaskRepeatedlyAndOneShotTaskOnce() throws Exception {
        final CountDownLatch periodicRuns = new CountDownLatch(2);
        final AtomicInteger oneShotRuns = new AtomicInteger();
        final CountDownLatch oneShotDone = new CountDownLatch(1);
        PeriodicTask periodic = new PeriodicTask() {
            // Interval 0 and an isDue that is always true make the task eligible on every pass, so
            // two runs arrive well within the timeout.
            public int getInterval() { return 0; }
            public boolean isDue() { return true; }
            public void execute() { periodicRuns.countDown(); }
            public boolean isCancelled() { return false; }
        };
        Task oneShot = new Task(0) {
            public void execute() {
                oneShotRuns.incrementAndGet();
                oneShotDone.countDown();
            }
        };
        scheduler.start();
        scheduler.schedule(periodic, true);
        scheduler.schedule(oneShot);
        assertTrue("one-shot task ran", oneShotDone.await(12, TimeUnit.SECONDS));
        assertTrue("periodic task ran twice", periodicRuns.await(15, TimeUnit.SECONDS));
        // This is read only after the periodic task has run twice, so a one-shot task that was
        // wrongly repeated would have had time to push the count above 1.
        assertEquals(1, oneShotRuns.get());
    }
}
