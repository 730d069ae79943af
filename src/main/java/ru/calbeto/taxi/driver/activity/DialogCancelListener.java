/*
 * Cancel listener that asks the owning ActivityBase to clearMessageDialog whenever the dialog is
 * cancelled, for example by a button listener that calls cancel.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final ActivityBase activity;

    DialogCancelListener(ActivityBase activityBase) {
        this.activity = activityBase;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.activity.clearMessageDialog();
    }
}
