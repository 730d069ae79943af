/*
 * Used as the dialog's cancel button: it cancels the dialog, which closes it without running any
 * command.
 */
package ru.calbeto.taxi.driver.commands;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final CommandScreen screen;

    DialogCancelListener(CommandScreen firstCommandScreen) {
        screen = firstCommandScreen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
