/*
 * Runnable for a failed driver photo load. It hides the cabinet's waiting indicator, then logs the
 * localized load error followed by the given message on a new line.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class DriverPhotoErrorTask implements Runnable {

    final ActivityDriverCabinet cabinet;
    final String message;

    DriverPhotoErrorTask(ActivityDriverCabinet cabinet, String message) {
        this.cabinet = cabinet;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            cabinet.hideWaiting();

            ErrorReporter.logMessage(cabinet.getString(R.string.error__driver_photo_load) + "\n" + message);
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }
}
