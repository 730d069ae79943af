/*
 * Delayed task whose run starts a new thread, named after the concrete class, that calls perform,
 * so the scheduler's thread returns at once. An exception from perform is logged on that thread
 * and never reaches the scheduler.
 */
package ru.calbeto.messaging;

import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * Задание, выполняемое однократно после задержки в отдельном потоке, чтобы не задерживать
 * остальные задания {@link TaskScheduler}.
 */
public abstract class BackgroundTask extends DelayedTask {

    /**
     * The value is passed to DelayedTask as its delay.
     */
    public BackgroundTask(int interval) {
        super(interval);
    }

    @Override
    protected void run() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    perform();
                } catch (Exception e) {
                    ErrorReporter.logError("Ошибка при выполнении фонового задания", e);
                }
            }
        }, getClass().getSimpleName()).start();
    }

    protected abstract void perform();
}
