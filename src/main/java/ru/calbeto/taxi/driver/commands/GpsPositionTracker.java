/*
 * Turns GPS fixes into GeoEvents for one GeoEventListener. start registers this object with
 * GpsListener so each fix arrives through onCoordinatesUpdated, and stop unregisters it.
 * requestUpdate sends the last known position down the same path. Every event is a new GeoEvent
 * marked as not failed, with the coordinates written as decimal strings; speed, time and accuracy
 * are not carried over.
 */
package ru.calbeto.taxi.driver.commands;

import ru.calbeto.location.CoordinateListener;
import ru.calbeto.location.GpsListener;
import ru.calbeto.utils.geo.GeoUtils;
import ru.calbeto.utils.geo.LatLng;
import ru.calbeto.utils.geo.LocationTracker;
import ru.calbeto.utils.geo.events.GeoEvent;
import ru.calbeto.utils.geo.events.GeoEventListener;

/**
 * The map screen's position source: GPS fixes from GpsListener handed on as GeoEvents.
 */
class GpsPositionTracker implements LocationTracker, CoordinateListener {

    final GeoEventListener listener;

    GpsPositionTracker(GeoEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        GpsListener.addListener(this);
    }

    @Override
    public void stop() {
        GpsListener.removeListener(this);
    }

    @Override
    public void requestUpdate() {
        LatLng position = GpsListener.getLastPosition();
        // A missing position produces no event, so requestUpdate only ever reports real
        // coordinates.
        if (!GeoUtils.isMissingLatLng(position)) {
            onCoordinatesUpdated(false, position.getLatitude(), position.getLongitude(), 0, 0, 0);
        }
    }

    @Override
    public void onCoordinatesUpdated(boolean isDefault, double latitude, double longitude, double avgSpeed, long time, int accuracy) {
        GeoEvent event = new GeoEvent();
        event.failed = false;
        event.latitude = String.valueOf(latitude);
        event.longitude = String.valueOf(longitude);
        listener.onGeoEvent(event);
    }
}
