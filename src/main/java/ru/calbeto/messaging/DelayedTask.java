/*
 * One-shot task: isDue stays true until execute or cancel sets done. execute sets done before
 * calling run, so a second call, or a call after cancel, does nothing. isCancelled then reports
 * true whether the task ran or was cancelled.
 */
package ru.calbeto.messaging;

/**
 * Задание, выполняемое однократно после задержки.
 */
public abstract class DelayedTask implements PeriodicTask {
    protected int delay;
    boolean done = false;

    /**
     * @param delay milliseconds from scheduling to the run
     */
    public DelayedTask(int delay) {
        this.delay = delay;
    }

    @Override
    public int getInterval() {
        return delay;
    }

    @Override
    public boolean isDue() {
        return !done;
    }

    @Override
    public void execute() {
        if (done) {
            return;
        }
        // Set before run, so an exception from run still leaves the task done and it is not run
        // again.
        done = true;
        run();
    }

    @Override
    public boolean isCancelled() {
        return done;
    }

    public void cancel() {
        done = true;
    }

    protected abstract void run();
}
