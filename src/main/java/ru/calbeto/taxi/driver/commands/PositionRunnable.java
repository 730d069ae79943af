/*
 * Turns a geo event into a driver position on the UI thread, dropping failed events and 0,0 fixes
 * before posting through the fragment's handler.
 */
package ru.calbeto.taxi.driver.commands;

import ru.calbeto.utils.geo.GeoUtils;
import ru.calbeto.utils.geo.events.GeoEvent;

class PositionRunnable implements Runnable {

    final MapFragment fragment;
    final GeoEvent update;

    PositionRunnable(MapFragment fragment, GeoEvent update) {
        this.fragment = fragment;
        this.update = update;
    }

    @Override
    public void run() {
        if (!update.failed) {
            // Coordinates arrive as strings; a non-numeric value makes parseDouble throw out of
            // run.
            double lat = Double.parseDouble(update.latitude);
            double lng = Double.parseDouble(update.longitude);
            if (!GeoUtils.isZeroCoordinate(lat, lng)) {
                fragment.postLocation(lat, lng);
            }
        }
    }
}
