/*
 * Receives taps on the rows of a single-choice dialog and ignores them, so the dialog stays open
 * and only OK applies the marked choice.
 */
package ru.calbeto.taxi.driver.commands;

import android.content.DialogInterface;

class SingleChoiceListener implements DialogInterface.OnClickListener {
    final ItemClickListener2 parent;

    SingleChoiceListener(ItemClickListener2 listener) {
        this.parent = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
