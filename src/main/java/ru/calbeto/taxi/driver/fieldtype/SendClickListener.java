/*
 * Click handler that passes the photo item's PhotoView to its resultListener.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.view.View;

import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class SendClickListener implements View.OnClickListener {
    final PhotoPickerFragment owner;

    SendClickListener(PhotoPickerFragment photoPickerFragment) {
        owner = photoPickerFragment;
    }

    @Override
    public void onClick(View view) {
        // The PhotoView is null for items built without one. Any exception is logged and reported.
        try {
            owner.photoItem.resultListener.onResult(owner.photoItem.field);
        }catch (Exception e){
            AppLog.logException(e);
            ErrorReporter.logMessage(e.getMessage());
        }
    }
}
