/*
 * Click handler that runs onComplete on the actionListener of the owner's photo item.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.view.View;

import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class ConfirmClickListener implements View.OnClickListener {
    final PhotoPickerFragment owner;

    ConfirmClickListener(PhotoPickerFragment photoPickerFragment) {
        owner = photoPickerFragment;
    }

    @Override
    public void onClick(View view) {
        // A null photoItem or listener raises an exception that is caught, logged and reported, so
        // the click then does nothing.
        try{
            owner.photoItem.actionListener.onComplete();
        }catch (Exception e){
            AppLog.logException(e);
            ErrorReporter.logMessage(e.getMessage());
        }
    }
}
