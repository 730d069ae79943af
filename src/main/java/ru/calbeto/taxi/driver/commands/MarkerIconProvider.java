/*
 * Supplies marker bitmaps from drawable resources through the owning fragment's resources. The
 * constructor's id replaces the empty default, and getBitmap decodes the image again on every
 * call.
 */
package ru.calbeto.taxi.driver.commands;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

class MarkerIconProvider {

    int iconRes = R.drawable.empty32x32;
    final MapFragment fragment;

    public MarkerIconProvider(MapFragment fragment, int orderLocation) {
        this.fragment = fragment;
        iconRes = orderLocation;
    }


    public Bitmap getBitmap() {
        Bitmap icon = BitmapFactory.decodeResource(fragment.getResources(), iconRes);
        return icon;
    }

    public float getDisplayMetricsDensity() {
        return fragment.getResources().getDisplayMetrics().density;
    }
}
