/*
 * Supplies a location icon for the address-selector activity: a drawable resource decoded into a
 * new Bitmap on each call, and the screen density from the activity's display metrics.
 */
package ru.calbeto.taxi.driver.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

class LocationIconProvider {
    final ActivityAddressSelectorFromMap activity;
    int iconResId;

    public LocationIconProvider(ActivityAddressSelectorFromMap activity) {
        // Defaults to the ic_driver_location drawable.
        this(activity, R.drawable.ic_driver_location);
    }

    public LocationIconProvider(ActivityAddressSelectorFromMap activity, int iconResId) {
        this.activity = activity;
        this.iconResId = R.drawable.empty32x32;
        this.iconResId = iconResId;
    }

    public float getDisplayMetricsDensity() {
        DisplayMetrics metrics = this.activity.getResources().getDisplayMetrics();
        // Density is the scale factor against a 160 dpi baseline, e.g. 2.0 on a 320 dpi screen.
        return metrics.density;
    }

    public Bitmap getBitmap() {
        // Every call decodes the same resource into a new Bitmap.
        return BitmapFactory.decodeResource(this.activity.getResources(), this.iconResId);
    }
}
