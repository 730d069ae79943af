/*
 * Runnable that moves the map selector's point to the coordinates from a geo event, skipping
 * failed events and zero coordinates.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.location.SpeedTracker;
import ru.calbeto.utils.geo.events.GeoEvent;

class MapCoordinatesUpdater implements Runnable {

    final ActivityAddressSelectorFromMap map;
    final GeoEvent coordinates;

    MapCoordinatesUpdater(ActivityAddressSelectorFromMap map, GeoEvent coordinates) {
        super();
        this.map = map;
        this.coordinates = coordinates;
    }

    @Override
    public void run() {
        if (!coordinates.failed) {
            // The coordinates arrive as strings; a value that is not a number makes parseDouble
            // throw out of run.
            double lat = Double.parseDouble(coordinates.latitude);
            double lng = Double.parseDouble(coordinates.longitude);
            // Zero coordinates are ignored, and the map point stays unchanged.
            if (!SpeedTracker.isZeroCoordinate(lat, lng)) {
                map.postSetPoint(lat, lng);
            }
        }
    }

}
