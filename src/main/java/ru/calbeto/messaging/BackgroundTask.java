package ru.calbeto.messaging;

import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * Задание, выполняемое однократно после задержки в отдельном потоке, чтобы не задерживать
 * остальные задания {@link TaskScheduler}.
 */
public abstract class BackgroundTask implements PeriodicTask, Runnable {
    protected int interval;
    boolean done = false;

    public BackgroundTask(int interval) {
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

    @Override
    public void execute() {
        if (done) {
            return;
        }
        done = true;
        new Thread(this, getClass().getSimpleName()).start();
    }

    @Override
    public void run() {
        try {
            perform();
        } catch (Exception e) {
            ErrorReporter.logError("Ошибка при выполнении фонового задания", e);
        }
    }

    @Override
    public boolean isCancelled() {
        return done;
    }

    public void cancel() {
        done = true;
    }

    protected abstract void perform();
}
