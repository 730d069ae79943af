/*
 * Calls the service's connect() as a Runnable. An Exception is logged through AppLog and
 * swallowed, so a failed attempt leaves nothing for the caller to catch.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.taxi.driver.util.AppLog;

/**
 * Runnable для вызова {@link TaxiService#connect()}.
 */
class ConnectTask implements Runnable {
    private final TaxiService service;

    ConnectTask(TaxiService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            service.connect();
        } catch (Exception e) {
            AppLog.logErrorException("Подключиться не удалось", e);
        }
    }
}
