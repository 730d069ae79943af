/*
 * Dialog button handler that abandons a connection attempt: it cancels the dialog, clears the
 * shared static connecting flag, shows the cancellation state and drops the activity's connect
 * dialog reference.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    ExitDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface id, int whichButton) {
        id.cancel();
        MainActivity.connecting = false;
        activity.showCancelConnecting();
        activity.connectDialog = null;
    }

}
