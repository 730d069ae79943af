package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

/**
 * The exit dialog's confirm button: closes the dialog and asks the activity to exit.
 */
class MainExitListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    MainExitListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        activity.exit();
    }

}
