package ru.calbeto.taxi.driver.service;

import ru.calbeto.taxi.driver.util.AppLog;

/**
 * Runnable для вызова {@link TaxiService#processGpsData}.
 */
class SendRequestTask implements Runnable {
    private final TaxiService service;
    private final boolean flag;
    private final double latitude;
    private final double longitude;
    private final double accuracy;
    private final long timestamp;
    private final int kind;

    /**
     * Captures every argument, so processGpsData later runs with exactly these values. Flag and kind
     * are passed through untouched.
     */
    SendRequestTask(TaxiService service, boolean flag, double latitude, double longitude, double accuracy, long timestamp, int kind) {
        this.service = service;
        this.flag = flag;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.timestamp = timestamp;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            // Exceptions are only logged.
            service.processGpsData(flag, latitude, longitude, accuracy, timestamp, kind);
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }
}
