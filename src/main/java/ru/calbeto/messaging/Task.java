/*
 * One-shot triggered task: isDue and isForced stay true until prepare or cancel sets done, after
 * which isCancelled is true. The interval is only reported through getInterval, and the work
 * itself is left to subclasses.
 */
package ru.calbeto.messaging;

/**
 * Задание, выполняемое однократно при ближайшем проходе {@link TaskScheduler}.
 */
public abstract class Task implements TriggeredTask {
    protected int interval;
    boolean done = false;

    public Task(int interval) {
        this.interval = interval;
    }

    @Override
    public int getInterval() {
        return interval;
    }

    @Override
    public boolean isDue() {
        return !done;
    }

    /**
     * Called by the scheduler right before execute: the task is then removed on the next pass.
     */
    @Override
    public void prepare() {
        done = true;
    }

    /**
     * Forced until prepared, so the task runs on the next pass whatever its interval.
     */
    @Override
    public boolean isForced() {
        return !done;
    }

    @Override
    public boolean isCancelled() {
        return done;
    }

    public void cancel() {
        done = true;
    }
}
