/*
 * One-shot PeriodicTask. The first execute calls sendStateRequest and then marks the task done,
 * after which isCancelled is true and isDue is false.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.messaging.PeriodicTask;
import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * Периодическая задача обработки состояния; выполняется один раз.
 */
class StateChecker implements PeriodicTask {
    private final TaxiService service;

    /**
     * done is guarded by this lock; isDone and markDone both synchronize on it.
     */
    Object lock;
    boolean done;

    StateChecker(TaxiService service) {
        this.service = service;
        lock = new Object();
        done = false;
    }

    public boolean isDone() {
        synchronized (lock) {
            return done;
        }
    }

    @Override
    public void execute() {
        try {
            // markDone runs in finally, so the task ends even when sendStateRequest throws. That
            // exception is then reported by the outer catch.
            try {
                service.sendStateRequest();
            } finally {
                markDone();
            }
        } catch (Exception e) {
            ErrorReporter.reportError("Ошибка при обработке состояния - сервер не отвечает", e);
        }
    }

    @Override
    public boolean isCancelled() {
        return isDone();
    }

    @Override
    public boolean isDue() {
        return !isCancelled();
    }

    @Override
    public int getInterval() {
        // This fixed 30000 ms interval matters only until the single run has happened.
        return 30000;
    }

    public void markDone() {
        synchronized (lock) {
            done = true;
        }
    }
}
