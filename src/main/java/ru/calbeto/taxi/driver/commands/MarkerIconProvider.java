package ru.calbeto.taxi.driver.commands;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

class MarkerIconProvider implements org.osmdroid.b_2 {

    int iconRes = R.drawable.empty32x32;
    final MapFragment fragment;

    public MarkerIconProvider(MapFragment fragment, int orderLocation) {
        this.fragment = fragment;
        iconRes = orderLocation;
    }


    @Override
    public Bitmap a(org.osmdroid.c_2 resource) {
        Bitmap icon = BitmapFactory.decodeResource(fragment.l(), iconRes);
        return icon;
    }

    @Override
    public float a() {
        return fragment.l().getDisplayMetrics().density;
    }
}
