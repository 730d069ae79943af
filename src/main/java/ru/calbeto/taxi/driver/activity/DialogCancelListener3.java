/*
 * When the dialog is cancelled, dismisses it and clears the activity's waitingDialog field, so the
 * activity no longer holds a dialog that is gone.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

class DialogCancelListener3 implements DialogInterface.OnCancelListener {
    final ActivityBase activity;

    DialogCancelListener3(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        this.activity.waitingDialog = null;
    }
}
