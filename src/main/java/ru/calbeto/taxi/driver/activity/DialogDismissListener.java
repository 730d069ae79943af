/*
 * Dialog button handler that cancels its dialog rather than only dismissing it, so the dialog's
 * cancel listener, if set, runs too.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    DialogDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface id, int whichButton) {
        id.cancel();
    }

}
