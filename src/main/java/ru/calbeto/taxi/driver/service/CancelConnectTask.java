/*
 * Runs the service's doCancelConnecting as a Runnable.
 */
package ru.calbeto.taxi.driver.service;

/**
 * Runnable для отмены подключения.
 */
class CancelConnectTask implements Runnable {
    private final TaxiService service;

    CancelConnectTask(TaxiService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            service.doCancelConnecting();
        } catch (Exception e) {
            // On failure, the exception message is passed, with a prefix, to the service's
            // showError instead of being logged.
            service.showError("Отмена подключения не удалась: " + e.getMessage());
        }
    }
}
