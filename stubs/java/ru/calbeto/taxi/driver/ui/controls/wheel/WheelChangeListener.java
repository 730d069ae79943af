// Plain stand-in for the spinner-wheel widget this app repackaged (not served by any registry):
// told when the wheel's current item changes.
package ru.calbeto.taxi.driver.ui.controls.wheel;

public interface WheelChangeListener {

    void onScrollingChanged(AbstractWheel wheel, int oldValue, int newValue);
}
