/*
 * Ready-button handler for TextFragment that runs the item's onReady callback when clicked.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.view.View;

import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class ReadyTextClickListener implements View.OnClickListener {

    final TextFragment fragment;

    ReadyTextClickListener(TextFragment textFragment) {
        fragment = textFragment;
    }
    @Override
    public void onClick(View v) {
        // The item is read at click time, so a later setItem changes which callback runs.
        // Failures, including a null callback, are logged and reported.
        try {
            fragment.item.onReady.onReady();
        }catch (Exception e){
            AppLog.logException(e);
            ErrorReporter.logMessage(e.getMessage());
        }
    }
}
