/*
 * Click handler that calls the owner's pickFromGallery and logs and reports any exception.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.view.View;

import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class SubmitClickListener implements View.OnClickListener {
    final PhotoPickerFragment owner;

    SubmitClickListener(PhotoPickerFragment photoPickerFragment) {
        owner = photoPickerFragment;
    }

    @Override
    public void onClick(View view) {
        // Unlike PhotoSourceDialogListener, this handler sends failures to the generic message log
        // rather than using a gallery error string.
        try {
            owner.pickFromGallery();
        }catch (Exception e){
            AppLog.logException(e);
            ErrorReporter.logMessage(e.getMessage());
        }
    }
}
