/*
 * Runs the alarm confirmation step on the service. When starting, it sets notification state 2,
 * calls onCode(2) and, depending on a stored boolean setting, onStatus(1, ""). Otherwise it only
 * sets notification state 0.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.SettingsStore;
import ru.calbeto.taxi.driver.util.AppLog;

/**
 * Runnable для подтверждения сигнала «Тревога»:
 * - starting=true: обновление иконки и, если включено в настройках, уведомление.
 * - starting=false: только обновление иконки.
 */
class AlarmVibrateTask implements Runnable {
    private final TaxiService service;
    private final boolean starting;

    AlarmVibrateTask(TaxiService service, boolean starting) {
        this.service = service;
        this.starting = starting;
    }

    @Override
    public void run() {
        try {
            if (starting) {
                service.setNotificationState(2);
                SettingsStore prefs = DriverSettings.getInstance().getPreferencesHelper(service);
                service.onCode(2);
                // onCode(2) has already run by this point, whatever the setting holds; onStatus is
                // called only when setting 136 reads true.
                if (prefs.getBoolean(136)) {
                    service.onStatus(1, "");
                }
            } else {
                service.setNotificationState(0);
            }
        } catch (Exception e) {
            // Failures only go to AppLog, and the exception does not leave run().
            AppLog.logErrorException("Ошибка в процессе вибрации/мигания (подтверждение сигнала \"Тревога\")", e);
        }
    }
}
