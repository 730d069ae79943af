/*
 * Runs the service's registerPlugins as a Runnable. An Exception is written with
 * ErrorReporter.logError rather than reportError, and it does not leave run().
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * Runnable для вызова {@link TaxiService#registerPlugins()}.
 */
class NotifyConnectionTask implements Runnable {
    private final TaxiService service;

    NotifyConnectionTask(TaxiService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            service.registerPlugins();
        } catch (Exception e) {
            ErrorReporter.logError("Ошибка при уведомлении об изменении состояния подключения", e);
        }
    }
}
