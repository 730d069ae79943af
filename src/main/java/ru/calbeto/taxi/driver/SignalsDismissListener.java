/*
 * Dialog button listener that keeps the OptionsActivity_Signals instance it is given; its click
 * handler does nothing with the click.
 */
package ru.calbeto.taxi.driver;

import android.content.DialogInterface;

class SignalsDismissListener implements DialogInterface.OnClickListener {

    final OptionsActivity_Signals signals;

    SignalsDismissListener(OptionsActivity_Signals signals) {
        this.signals = signals;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
