/*
 * Handles the dialog that chooses where a route address comes from. After a list choice it closes
 * the dialog and starts either the map selector with request code 2 or the text selector with
 * request code 1. ActivityChangeRoute receives the chosen address in its activity result under
 * that code. A failure to start either selector is reported with a message for that source.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;
import android.content.Intent;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class RouteAddressDialogListener implements DialogInterface.OnClickListener {

    final ActivityChangeRoute activity;

    RouteAddressDialogListener(ActivityChangeRoute activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel button was pressed
        if(which == DialogInterface.BUTTON_NEGATIVE) {
            return;
        }

        dialog.cancel();

        // item 1 picks the address on the map, item 0 from the text selector
        if(which == 1) {
            try {
                Intent i = new Intent(activity, ActivityAddressSelectorFromMap.class);
                // Request code 2 marks a result that comes from the map selector.
                activity.startActivityForResult(i, 2);
            }
            catch (Exception e) {
                ErrorReporter.reportError(activity.getString(R.string.error__addr_to_source__map), e);
            }
        }
        else if(which == 0) {
            try {
                Intent i = new Intent(activity, ActivityAddressSelector.class);
                // Request code 1 marks a result that comes from the text selector.
                activity.startActivityForResult(i, 1);
            }
            catch (Exception e) {
                ErrorReporter.reportError(activity.getString(R.string.error__addr_to_source__text), e);
            }
        }
    }
}
