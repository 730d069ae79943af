/*
 * Both callbacks return nothing, so the caller gets no result back from either event.
 */
package ru.calbeto.taxi.driver.ui.controls;

/**
 * Receives the events of an indicator's action items: a state change for another indicator and a
 * numbered flag.
 */
public interface TaxometerCallbacks {

    void onStateChanged(byte state, int value);

    void onFlag(int flag);
}
