/*
 * Ready-button handler for FieldsListFragment that hands the item's fields to its submitCallback's
 * onItems.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.view.View;

import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class SubmitFieldsClickListener implements View.OnClickListener {
    final FieldsListFragment fragment;

    SubmitFieldsClickListener(FieldsListFragment fieldsListFragment) {
        fragment = fieldsListFragment;
    }

    @Override
    public void onClick(View view) {
        // This passes the same fields object the list adapter was given, read from the item at
        // click time. Failures are logged and reported.
        try {
            fragment.item.submitCallback.onItems(fragment.item.fields);
        }catch (Exception e){
            AppLog.logException(e);
            ErrorReporter.logMessage(e.getMessage());
        }
    }
}
