/*
 * Click handler that calls toggleBackgroundColor on the driver cabinet activity, whichever view
 * was clicked.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

class DriverCabinetClickListener implements View.OnClickListener {

    final ActivityDriverCabinet cabinet;

    DriverCabinetClickListener(ActivityDriverCabinet cabinet) {
        this.cabinet = cabinet;
    }

    @Override
    public void onClick(View v) {
        cabinet.toggleBackgroundColor();
    }
}
