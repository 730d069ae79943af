/*
 * Click handler that fits the map to every placed marker, using the fragment's one-second delayed
 * zoom.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

class OverviewClickListener implements View.OnClickListener {
    final MapFragment owner;

    OverviewClickListener(MapFragment mapFragment) {
        owner = mapFragment;
    }

    @Override
    public void onClick(View v) {
        owner.zoomToOverview();
    }
}
