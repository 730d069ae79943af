/*
 * Cancel-button handler for WebFragment that runs the item's onCancel callback when clicked.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.view.View;

import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class CancelWebClickListener implements View.OnClickListener {

    final WebFragment fragment;

    CancelWebClickListener(WebFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        // The item is read at click time, so a later setItem changes which callback runs.
        // Failures, including a null callback, are logged and reported.
        try {
            fragment.item.onCancel.onCancel();
        } catch (Exception e){
            AppLog.logException(e);
            ErrorReporter.logMessage(e.getMessage());
        }
    }
}
