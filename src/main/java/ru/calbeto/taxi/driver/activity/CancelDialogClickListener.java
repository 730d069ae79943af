/*
 * Dialog click listener whose only action is cancelling the clicked dialog, whichever button was
 * used. The cancel path then reaches any registered cancel listener.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
    final ActivityBase activity;

    CancelDialogClickListener(ActivityBase activityBase) {
        this.activity = activityBase;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
