/*
 * Cancels the dialog when any of its options or buttons is pressed. Follow-up work is left to
 * whatever cancel listener the dialog carries.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

class CancelDialogOptionListener implements DialogInterface.OnClickListener {
    final ActivityBase activity;

    CancelDialogOptionListener(ActivityBase activityBase) {
        this.activity = activityBase;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
