/*
 * Moves the activity's location marker to a coordinate and redraws the map, or clears the marker
 * for a zero coordinate; a non-zero point is also stored in the static lastPoint and may set
 * pendingCenter and geocodePending.
 */
package ru.calbeto.taxi.driver.activity;

import org.osmdroid.util.GeoPoint;

import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.utils.geo.GeoUtils;

class SetPointRunnable implements Runnable {
    final ActivityAddressSelectorFromMap activity;
    final double latitude;
    final double longitude;

    SetPointRunnable(ActivityAddressSelectorFromMap activity, double latitude, double longitude) {
        this.activity = activity;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void run() {
        try {
            if (GeoUtils.isZeroCoordinate(this.latitude, this.longitude)) {
                this.activity.myLocationOverlay.setLocation((GeoPoint)null);
            } else {
                // lastPoint is static and outlives this activity; the overlay gets a separate
                // GeoPoint built from it.
                ActivityAddressSelectorFromMap.lastPoint = new GeoPoint(this.latitude, this.longitude);
                this.activity.myLocationOverlay.setLocation(new GeoPoint(ActivityAddressSelectorFromMap.lastPoint));
                // Because && binds first, this runs when pendingCenter is false, or when
                // geocodePending is false and the overlay has a location.
                if (!this.activity.pendingCenter || !this.activity.geocodePending && this.activity.myLocationOverlay.getLocation() != null) {
                    this.activity.pendingCenter = true;
                    GeoPoint[] points = new GeoPoint[]{this.activity.myLocationOverlay.getLocation()};
                    this.activity.geocodePending = this.activity.geocodePending || points[0] != null;
                }
            }

            this.activity.mapView.invalidate();
        } catch (Exception e) {
            AppLog.logException(e);
        }

    }
}
