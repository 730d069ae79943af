/*
 * Wheel listener for the service desk activity whose scroll handler has an empty body, so wheel
 * changes trigger no action.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.ui.controls.wheel.AbstractWheel;
import ru.calbeto.taxi.driver.ui.controls.wheel.WheelChangeListener;

class ServiceDeskWheelListener implements WheelChangeListener {

    final SeviceDeskActivity activity;

    ServiceDeskWheelListener(SeviceDeskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollingChanged(AbstractWheel wheel, int oldValue, int newValue) {
    }

}
