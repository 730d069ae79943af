/*
 * Runs on its own thread as a connection watchdog for the service. Each pass first checks, under
 * the service's watchdogLock, whether to quit. It then decides from fields it shares with the
 * service whether to call disconnectFromServer and connect again, or to sleep one second.
 * requestStop takes the same lock to raise the stop flag.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class ConnectionMonitor extends Thread {
    private final TaxiService service;
    /**
     * Set only through requestStop. It is checked at the top of each pass and again inside the
     * lock.
     */
    private boolean stopRequested = false;

    ConnectionMonitor(TaxiService service) {
        this.service = service;
    }

    public void requestStop() {
        synchronized (service.watchdogLock) {
            stopRequested = true;
        }
    }

    @Override
    public void run() {
        try {
            while (!stopRequested) {
                synchronized (service.watchdogLock) {
                    // The thread ends once the service turns the watchdog off or cancels
                    // connecting. These flags are read under watchdogLock.
                    if (!service.watchdogActive || service.connectCancelled) {
                        AppLog.logDebugIfEnabled("Вышли из мониторинга подключения к серверу");
                        return;
                    }
                    if (!stopRequested) {
                        // If the server is connected but the connection is stale, the monitor also
                        // ends, without reconnecting.
                        if (service.serverConnected && service.connection.isStale()) {
                            return;
                        }
                    } else {
                        return;
                    }
                }

                long time = System.currentTimeMillis();
                // Reconnects in three cases: a switch to the next address is flagged, the
                // connection is neither stale nor retrying, or watchdogTouchTime is older than
                // 15000 ms (60000 ms when isDisabled() is false). For example, with isDisabled()
                // true, a touch 20000 ms ago gives 20000 > 15000. Math.abs makes a touch time far
                // in the future count too.
                if (service.switchedToNextAddress || (!service.connection.isStale() && !service.connection.isRetrying()) || Math.abs(time - service.watchdogTouchTime) > (DefaultValues.isDisabled() ? 15000 : 60000)) {
                    // Не переподключаемся чаще, чем раз в 1,5 секунды
                    if (service.lastReconnectAttempt == 0 || time - service.lastReconnectAttempt >= 1500) {
                        service.lastReconnectAttempt = time;

                        service.switchedToNextAddress = false;
                        service.disconnectFromServer();
                        // The touch time is reset before connect(), so the age limit counts from
                        // this attempt.
                        service.watchdogTouchTime = time;
                        service.connect();

                        AppLog.logDebugIfEnabled("Подключаемся к следующему серверу");
                    }
                } else {
                    try {
                        Thread.sleep(1000);
                        AppLog.logDebugIfEnabled("1 сек. ждали");
                    } catch (InterruptedException e) {
                        e.printStackTrace();

                        AppLog.logDebugIfEnabled("1 сек. ждали в мониторинге подключения");
                    }
                }
            }
        } catch (Exception e) {
            if (DefaultValues.isDisabled()) {
                ErrorReporter.reportError("Ошибка в мониторе подключения", e);
            } else {
                ErrorReporter.logError("Ошибка в мониторе подключения", e);
            }
        }
    }
}
