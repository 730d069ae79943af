/*
 * Fills the list with one string per entry of a freshly built SignalNameList, counting up from -1:
 * three names give "-1", "0" and "1", so both lists always match in size.
 */
package ru.calbeto.taxi.driver;

import java.util.Vector;

/**
 * Values for the signal names of {@link SignalNameList}: "-1" for no signal (TaxiService's "not set"),
 * "0" for the default, then the sound number of NotificationPlayer.getSoundResId (index - 1), so names
 * and values stay matched by index.
 */
class ValueList extends Vector {

    final OptionsActivity_Signals signals;

    ValueList(OptionsActivity_Signals signals) {
        super();

        this.signals = signals;

        int count = new SignalNameList(signals).size();
        for (int i = 0; i < count; i++) {
            add(String.valueOf(i - 1));
        }
    }
}
