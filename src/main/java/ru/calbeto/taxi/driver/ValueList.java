package ru.calbeto.taxi.driver;

import java.util.Vector;

/**
 * Values for the signal names of {@link SignalNameList}: the value of each built-in signal is its
 * index as a string ("0" for no signal), so names and values stay matched by index.
 */
class ValueList extends Vector {

    final OptionsActivity_Signals signals;

    ValueList(OptionsActivity_Signals signals) {
        super();

        this.signals = signals;

        int count = new SignalNameList(signals).size();
        for (int i = 0; i < count; i++) {
            add(String.valueOf(i));
        }
    }
}
