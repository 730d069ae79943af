/*
 * Background task that asks MapNavigator to show a route from a start point to the order's
 * destination coordinates, titled with resource string 348. The start is the current GPS fix when
 * GpsListener yields at least two non-zero coordinates, else the pickup point when
 * pickupNavigation is set and that point is non-zero, else 0,0. Context and messenger are copied
 * from the controller once, at construction.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import android.content.Context;

import java.util.Vector;

import ru.calbeto.location.GpsListener;
import ru.calbeto.location.MapNavigator;
import ru.calbeto.location.SpeedTracker;
import ru.calbeto.messaging.BackgroundTask;
import ru.calbeto.messaging.LogListener;
import ru.calbeto.taxi.driver.model.ResourceStore;

class FareEstimateAltTask extends BackgroundTask {
    final TaxometerController owner;
    Context context;
    LogListener provider;

    FareEstimateAltTask(TaxometerController owner, int interval) {
        super(interval);
        this.owner = owner;
        this.context = owner.context;
        this.provider = owner.messenger;
    }

    @Override
    protected void perform() {
        double latitude;
        double longitude;
        Vector coords = new Vector();
        // The size check guards the two elementAt casts; a fix exactly at zero coordinates counts
        // as no fix.
        if (GpsListener.tryGetPosition(context, provider, coords) && coords.size() >= 2
                && !SpeedTracker.isZeroCoordinate(((Double) coords.elementAt(0)).doubleValue(), ((Double) coords.elementAt(1)).doubleValue())) {
            latitude = (Double) coords.elementAt(0);
            longitude = (Double) coords.elementAt(1);
        } else if (owner.pickupNavigation && !SpeedTracker.isZeroCoordinate(owner.pickupLatitude, owner.pickupLongitude)) {
            latitude = owner.pickupLatitude;
            longitude = owner.pickupLongitude;
        } else {
            // Zeroes are passed on instead of skipping the call, so showPoint runs even with no
            // known start.
            latitude = 0.0d;
            longitude = 0.0d;
        }
        MapNavigator.showPoint(context, provider, owner.view, latitude, longitude, owner.destinationLatitude, owner.destinationLongitude, ResourceStore.getString(context, (short) 348));
    }
}
