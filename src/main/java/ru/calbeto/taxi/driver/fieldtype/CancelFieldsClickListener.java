/*
 * Cancel-button handler for FieldsListFragment: a click calls onConfirm on the cancelCallback of
 * the fragment's current item.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.view.View;

import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class CancelFieldsClickListener implements View.OnClickListener {

    final FieldsListFragment fragment;

    CancelFieldsClickListener(FieldsListFragment fields) {
        fragment = fields;
    }
    @Override
    public void onClick(View v) {
        // The item is read at click time. Any exception, including one from a null item or
        // callback, is logged and reported rather than crashing the click.
        try {
            fragment.item.cancelCallback.onConfirm();
        }catch (Exception e){
            AppLog.logException(e);
            ErrorReporter.logMessage(e.getMessage());
        }
    }
}
