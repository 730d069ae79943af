/*
 * Background task that asks MapNavigator to show a route from the current GPS fix to the order's
 * pickup coordinates, titled with resource string 347. Unlike FareEstimateAltTask it has no pickup
 * fallback, and without a usable fix it passes 0,0 as the start.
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

class FareEstimateTask extends BackgroundTask {
    final TaxometerController owner;
    Context context;
    LogListener provider;

    FareEstimateTask(TaxometerController owner, int interval) {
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
        // At least two elements are needed for the latitude and longitude casts; a fix at zero
        // coordinates is treated like a failed read.
        if (GpsListener.tryGetPosition(context, provider, coords) && coords.size() >= 2
                && !SpeedTracker.isZeroCoordinate(((Double) coords.elementAt(0)).doubleValue(), ((Double) coords.elementAt(1)).doubleValue())) {
            latitude = (Double) coords.elementAt(0);
            longitude = (Double) coords.elementAt(1);
        } else {
            latitude = 0.0d;
            longitude = 0.0d;
        }
        MapNavigator.showPoint(context, provider, owner.view, latitude, longitude, owner.pickupLatitude, owner.pickupLongitude, ResourceStore.getString(context, (short) 347));
    }
}
