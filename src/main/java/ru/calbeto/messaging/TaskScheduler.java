/*
 * Singleton scheduler that runs PeriodicTask objects on one background thread. start creates a
 * thread running SchedulerLoop, which calls runLoop. Each round waits up to 5 seconds on wakeLock,
 * or less if wakeUp notifies, then selects due entries under taskLock and executes them after the
 * lock is released. schedule and unschedule edit the shared entry vector under taskLock, and stop
 * sets a flag, wakes the loop and interrupts the thread.
 */
package ru.calbeto.messaging;

import java.util.Vector;

import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * Контроллер периодических заданий.
 */
public class TaskScheduler {

    static TaskScheduler instance;

    Thread thread;
    /**
     * taskLock guards the tasks vector; wakeLock serves only as the monitor for the timed wait and
     * its notify.
     */
    Object taskLock = new Object();
    Object wakeLock = new Object();
    Vector tasks = new Vector();
    private boolean stopped = false;

    protected TaskScheduler() {
    }

    /**
     * Возвращает единственный экземпляр
     */
    public static synchronized TaskScheduler getInstance() {
        // getInstance is synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new TaskScheduler();
        }

        return instance;
    }

    /**
     * Цикл обработки периодических заданий
     */
    final void runLoop() {
        // The while body is this whole try, so an exception caught at the bottom is logged and the
        // loop goes on to the next round.
        while (!stopped) try {

            synchronized (wakeLock) {
                try {
                    // The 5-second timeout bounds how late a due task starts; a notify sent while
                    // the loop is not waiting is not kept, so that round then waits for the
                    // timeout.
                    wakeLock.wait(5000);
                } catch (InterruptedException e) {
                    AppLog.logException(e);
                    // An interrupt from stop or start ends the loop here; an interrupt that
                    // arrives while tasks run stays pending and makes the next wait throw at once.
                    break;
                }
            }

            try {
                long currentTime = System.currentTimeMillis();
                Vector toExecute = new Vector();
                synchronized (taskLock) {
                    int cnt = tasks.size();
                    // Scanning backward lets tasks.remove(i) drop an entry without shifting the
                    // entries still to be visited.
                    for (int i = cnt - 1; i >= 0; i--) {
                        boolean mustExecute = false;
                        ScheduledEntry e = (ScheduledEntry) tasks.elementAt(i);
                        // Cancelled tasks are removed without running, even when forced.
                        if (e.task.isCancelled()) {
                            tasks.remove(i);
                            continue;
                        }

                        // A forced entry, or a TriggeredTask whose isForced is true, runs
                        // regardless of timing; otherwise the task's current getInterval must be
                        // strictly exceeded and isDue must agree. For example, with interval 10000
                        // and lastRunTime 0, a round at 10000 skips it and a round at 10001 runs
                        // it if isDue is true.
                        if (e.forced) {
                            // ru: задание будет выполнено без проверки интервала времени
                            mustExecute = true;
                        } else if ((e.task instanceof TriggeredTask) && ((TriggeredTask) e.task).isForced()) {
                            mustExecute = true;
                        } else {
                            // ru: значит это простое периодическое задание, поэтому проверяем интервал времени
                            if (currentTime - e.lastRunTime > e.task.getInterval()) {
                                if (e.task.isDue()) {
                                    mustExecute = true;
                                }
                            }
                        }

                        if (mustExecute) {
                            // Clearing forced makes an asSoonAsPossible request one-shot; later
                            // rounds fall back to interval checks.
                            e.forced = false;
                            // prepare runs while taskLock is held, so schedule and unschedule
                            // block until it returns.
                            if (e.task instanceof TriggeredTask) {
                                ((TriggeredTask) e.task).prepare();
                            }

                            // The round's start time is recorded, so the next interval counts from
                            // selection, not from completion of execute.
                            e.lastRunTime = currentTime;
                            // Selected tasks run after the lock is released, so a long execute
                            // does not block schedule or unschedule.
                            toExecute.add(e.task);
                        }
                    }

                }
                // Tasks run in the order they were collected, which is newest-scheduled first
                // because the scan went backward.
                for (int i = 0; i < toExecute.size(); i++) {
                    try {
                        PeriodicTask t = (PeriodicTask) toExecute.elementAt(i);
                        t.execute();
                    } catch (Exception e) {
                        AppLog.logErrorException("Ошибка при выполнении задания", e);
                    }
                }

            } catch (Exception e) {
                AppLog.logErrorException("Ошибка при выполнении периодических заданий", e);
            }
            // Checked again after execution, so a stop during execution ends the loop without
            // another wait.
            if (stopped) {
                break;
            }
        } catch (Exception ex) {
            ErrorReporter.logError("Ошибка при обработке периодических заданий", ex);
        }
    }

    /**
     * Запускает поток управления на выполнение перодических задач.
     */
    public void start() {
        if (thread == null || thread.isInterrupted() == false) {
            if (thread != null) {
                thread.interrupt();
            }
        }
        // Every call creates a fresh thread; stopped is reset before the thread starts so the new
        // loop does not exit at once.
        thread = new Thread(new SchedulerLoop(this), "Обработчик заданий службы");
        stopped = false;
        thread.start();
    }

    /**
     * Schedule a task.
     *
     * @param task    task to schedule.
     */
    public final void schedule(PeriodicTask task) {
        schedule(task, false, true);
    }

    /**
     * Schedule a task.
     *
     * @param task    task to schedule.
     * @param asSoonAsPossible true if the task should be performed immidiately
     */
    public final void schedule(PeriodicTask task, boolean asSoonAsPossible) {
        schedule(task, asSoonAsPossible, true);
    }

    /**
     * Schedule a task.
     *
     * @param task    task to schedule.
     * @param asSoonAsPossible - запустить как можно раньше, только однократно
     * @param wakeUp  true to wake up the scheduler if the task is a triggered one
     */
    public final void schedule(PeriodicTask task, boolean asSoonAsPossible, boolean wakeUp) {
        synchronized (taskLock) {
            for (int i = 0; i < tasks.size(); i++) {
                ScheduledEntry e = (ScheduledEntry) tasks.elementAt(i);
                // Entries are matched by identity, so the same object is never added twice; a
                // repeat call returns early without changing forced or waking the loop, even with
                // asSoonAsPossible true.
                if (e.task == task) { // do not schedule one more
                    return;
                }
            }
            // The new entry's lastRunTime is now, so a task that is not forced first runs only
            // after its interval has passed.
            ScheduledEntry e = new ScheduledEntry(this, task, asSoonAsPossible);
            tasks.add(e);
        }
        // Only TriggeredTask additions wake the loop; plain tasks, even forced ones, wait for the
        // current timeout of up to 5 seconds.
        if (wakeUp && (task instanceof TriggeredTask)) {
            wakeUp();
        }
    }

    /**
     * Дает сигнал остановки всех заданий
     */
    public void stop() {
        // stopped is set before wakeUp, so a loop that wakes from its wait sees the flag and
        // exits.
        stopped = true;
        wakeUp();
        try {
            if (thread != null) {
                // The interrupt covers a thread that was not waiting when notify fired, making its
                // next wait throw and end the loop.
                if (thread.isInterrupted() == false && thread.isAlive()) {
                    thread.interrupt();
                }
            }
        } catch (Exception ex) {
            ErrorReporter.logError("Ошибка при остановке контролера периодических заданий", ex);
        }
    }

    /**
     * Удаляет задание; null игнорируется
     */
    public final void unschedule(PeriodicTask task) {
        if (task == null) return;
        synchronized (taskLock) {
            // Every entry holding this exact object is removed; a task already selected for the
            // current round still finishes that run.
            for (int i = tasks.size() - 1; i >= 0; i--) {
                if (((ScheduledEntry) tasks.elementAt(i)).task == task) {
                    tasks.remove(i);
                }
            }
        }
    }

    /**
     * Wake up the task scheduler from wait state.
     */
    public void wakeUp() {
        synchronized (wakeLock) {
            // notify wakes the scheduler thread only if it is waiting at that moment.
            wakeLock.notify();
        }
    }


}
