/*
 * Delayed map fit posted by zoomToPoints; it applies the stored box without animation and logs any
 * failure instead of throwing from the handler.
 */
package ru.calbeto.taxi.driver.commands;

import org.osmdroid.util.BoundingBox;

import ru.calbeto.taxi.driver.util.AppLog;

class ZoomRunnable implements Runnable {

    final MapFragment fragment;
    final BoundingBox box;

    ZoomRunnable(MapFragment fragment, BoundingBox box) {
        this.fragment = fragment;
        this.box = box;
    }

    @Override
    public void run() {
        try {
            fragment.mapView.zoomToBoundingBox(box, false);
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }
}
