/*
 * A one-shot PeriodicTask that waits TaxiService.pingTimeout and then calls
 * onLongOperationTimeout.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.messaging.PeriodicTask;
import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * Таймаут длительной операции: если сервер не ответил за время пинга, операция завершается.
 * Выполняется один раз.
 */
class LongOperationTimeout implements PeriodicTask {
    private final TaxiService service;
    boolean cancelled;

    LongOperationTimeout(TaxiService service) {
        this.service = service;
        cancelled = false;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void execute() {
        try {
            if (!cancelled) {
                // Setting the flag before the call makes later executions do nothing and makes
                // isDue false, even if onLongOperationTimeout throws.
                cancelled = true;
                service.onLongOperationTimeout();
            }
        } catch (Exception e) {
            ErrorReporter.reportError("Ошибка при обработке таймаута длительной операции", e);
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDue() {
        return !cancelled;
    }

    @Override
    public int getInterval() {
        // Read on every call, so a changed pingTimeout applies to every interval returned after
        // the change.
        return TaxiService.pingTimeout;
    }
}
