/*
 * Cancels the dialog on any button press, ignoring the index. The dialog's OnCancelListener, if
 * set, then handles the follow-up work.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

class CancelDialogButtonListener implements DialogInterface.OnClickListener {
    final ActivityBase activity;

    CancelDialogButtonListener(ActivityBase activityBase) {
        this.activity = activityBase;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
