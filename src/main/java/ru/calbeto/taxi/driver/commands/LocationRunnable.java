/*
 * Applies one driver position to a map fragment on the thread its handler runs on. A valid fix
 * becomes both the shared static lastPoint and the driver marker. The map is refit to all markers
 * on the first run after the view is built, and again whenever a marker appears for the first
 * time. Missing coordinates clear the driver marker instead. The fit flags live on the fragment,
 * so each marker triggers only one automatic refit.
 */
package ru.calbeto.taxi.driver.commands;

import org.osmdroid.util.GeoPoint;

import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.utils.geo.GeoUtils;

class LocationRunnable implements Runnable {

    final MapFragment fragment;
    final double lat;
    final double lng;

    LocationRunnable(MapFragment fragment, double lat, double lng) {
        this.fragment = fragment;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public void run() {
        try {
            if (!GeoUtils.isMissingCoordinates(Double.valueOf(lat), Double.valueOf(lng))) {
                // Static, so a later fragment instance can show this position before any new fix
                // arrives.
                MapFragment.lastPoint = new GeoPoint(lat, lng);
                fragment.driverOverlay.setLocation(new GeoPoint(MapFragment.lastPoint));
                // Re-fit the map the first time and whenever a marker appears for the first time
                if (!fragment.initialized ||
                        ((!fragment.driverCentered && fragment.driverOverlay.getLocation() != null) ||
                                (!fragment.orderCentered && fragment.orderOverlay.getLocation() != null) ||
                                (!fragment.clientCentered && fragment.clientOverlay.getLocation() != null))) {
                    fragment.initialized = true;
                    GeoPoint[] points = new GeoPoint[]{fragment.driverOverlay.getLocation(), fragment.orderOverlay.getLocation(), fragment.clientOverlay.getLocation()};
                    // Example: with driver and order set and client null, the flags become true,
                    // true, false, so a later client position still triggers one refit.
                    fragment.driverCentered = fragment.driverCentered || points[0] != null;
                    fragment.orderCentered = fragment.orderCentered || points[1] != null;
                    fragment.clientCentered = fragment.clientCentered || points[2] != null;
                    fragment.zoomToPoints(points, false);
                }
            } else {
                fragment.driverOverlay.setLocation((GeoPoint) null);
            }
            fragment.mapView.invalidate();
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }
}
