/*
 * Runnable that asks the shared ServiceProxy instance to create a photo with the flag false; any
 * exception goes to ErrorReporter with a message marking the false case.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class CameraOffRunnable implements Runnable {
    final ActivityBase activity;

    CameraOffRunnable(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            ServiceProxy.getInstance().createPhoto(false);
        } catch (Exception e) {
            ErrorReporter.reportError("Ошибка при обработке снимка с камеры (false)", e);
        }

    }
}
