package ru.calbeto.taxi.driver.commands;

import ru.calbeto.location.CoordinateChecker;
import ru.calbeto.utils.geo.tracking.PositionUpdate;

class PositionRunnable implements Runnable {

    final MapFragment fragment;
    final PositionUpdate update;

    PositionRunnable(MapFragment fragment, PositionUpdate update) {
        this.fragment = fragment;
        this.update = update;
    }

    @Override
    public void run() {
        if (!update.invalid) {
            double lat = Double.parseDouble(update.latitude);
            double lng = Double.parseDouble(update.longitude);
            if (!CoordinateChecker.isZeroCoordinate(lat, lng)) {
                fragment.postLocation(lat, lng);
            }
        }
    }
}
