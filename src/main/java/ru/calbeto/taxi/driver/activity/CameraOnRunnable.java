/*
 * Runnable that asks the shared ServiceProxy instance to create a photo with the flag true; any
 * exception goes to ErrorReporter with a message marking the true case.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class CameraOnRunnable implements Runnable {
    final ActivityBase activity;

    CameraOnRunnable(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            ServiceProxy.getInstance().createPhoto(true);
        } catch (Exception e) {
            ErrorReporter.reportError("Ошибка при обработке снимка с камеры (true)", e);
        }

    }
}
