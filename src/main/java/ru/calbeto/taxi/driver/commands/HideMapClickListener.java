/*
 * Click handler for the hide-map button; it asks the map fragment to notify its callback and stop
 * tracking.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

class HideMapClickListener implements View.OnClickListener {
    final MapFragment owner;

    HideMapClickListener(MapFragment mapFragment) {
        owner = mapFragment;
    }

    @Override
    public void onClick(View v) {
        owner.unregisterListener();
    }
}
