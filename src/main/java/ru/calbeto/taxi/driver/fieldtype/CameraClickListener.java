/*
 * Click handler that asks the fragment to take a photo; any Exception is written to the app log
 * and its message sent to the error reporter, so none escapes onClick.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.view.View;

import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class CameraClickListener implements View.OnClickListener {
    final PhotoPickerFragment fragment;

    CameraClickListener(PhotoPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        try {
            fragment.takePhoto();
        } catch (Exception e) {
            AppLog.logException(e);
            ErrorReporter.logMessage(e.getMessage());
        }
    }
}
