package ru.calbeto.taxi.driver.commands;

import org.osmdroid.util.BoundingBoxE6;

import ru.calbeto.taxi.driver.util.AppLog;

class ZoomRunnable implements Runnable {

    final MapFragment fragment;
    final BoundingBoxE6 box;

    ZoomRunnable(MapFragment fragment, BoundingBoxE6 box) {
        this.fragment = fragment;
        this.box = box;
    }

    @Override
    public void run() {
        try {
            fragment.mapView.a(box);
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }
}
