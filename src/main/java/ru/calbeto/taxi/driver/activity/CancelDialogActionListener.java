/*
 * Dialog button listener that cancels the dialog it is attached to, whatever button index it gets,
 * so that dialog's cancel listener runs if one is set.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

class CancelDialogActionListener implements DialogInterface.OnClickListener {
    final ActivityBase activity;

    CancelDialogActionListener(ActivityBase activityBase) {
        this.activity = activityBase;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
