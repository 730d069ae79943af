/*
 * Posted by DriverInfoFragment.onError when the photo upload fails. On the handler's thread it
 * hides the progress and shows the upload error text, with the error message on a new line.
 */
package ru.calbeto.taxi.driver.commands;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class PhotoSetErrorRunnable implements Runnable {
    final DriverInfoFragment fragment;
    final String message;

    PhotoSetErrorRunnable(DriverInfoFragment fragment, String message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            fragment.hideProgress();

            ErrorReporter.showErrorMessage(fragment.getString(R.string.error__set_driver_photo)
                    + "\n" + message);

        } catch(Exception ex){
            // Exceptions here, such as getString on a fragment no longer attached, are only
            // logged.
            AppLog.logError(ex);
        }
    }
}
