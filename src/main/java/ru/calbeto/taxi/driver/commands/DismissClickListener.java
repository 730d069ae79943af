/*
 * Closes the choice dialog that ItemClickListener2 opens, without touching the selection; it backs
 * the neutral cancel button.
 */
package ru.calbeto.taxi.driver.commands;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final ItemClickListener2 parent;

    DismissClickListener(ItemClickListener2 listener) {
        this.parent = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
