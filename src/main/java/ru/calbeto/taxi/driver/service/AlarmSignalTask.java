/*
 * Wraps the service's setAlarm call, with the on flag fixed at construction, in a Runnable so the
 * call can be handed off.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * Runnable для отправки сигнала «Тревога».
 */
class AlarmSignalTask implements Runnable {
    private final TaxiService service;
    private final boolean on;

    AlarmSignalTask(TaxiService service, boolean on) {
        this.service = service;
        this.on = on;
    }

    @Override
    public void run() {
        try {
            service.setAlarm(on);
        } catch (Exception e) {
            // Any Exception from setAlarm is passed to ErrorReporter here and does not leave
            // run().
            ErrorReporter.reportError("Ошибка при отправке сигнала \"Тревога\"", e);
        }
    }
}
