/*
 * Passes clicks on the driver photo to the cabinet's onCommandClick, along with the clicked view.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

class DriverPhotoClickListener implements View.OnClickListener {

    final ActivityDriverCabinet cabinet;

    DriverPhotoClickListener(ActivityDriverCabinet cabinet) {
        this.cabinet = cabinet;
    }

    @Override
    public void onClick(View v) {
        cabinet.onCommandClick(v);
    }
}
