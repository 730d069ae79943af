/*
 * Click listener that recenters the map selector on the current location through centerOnLocation.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

class MapButtonClickListener implements View.OnClickListener {

    final ActivityAddressSelectorFromMap map;

    MapButtonClickListener(ActivityAddressSelectorFromMap map) {
        this.map = map;
    }

    @Override
    public void onClick(View v) {
        map.centerOnLocation();
    }

}
