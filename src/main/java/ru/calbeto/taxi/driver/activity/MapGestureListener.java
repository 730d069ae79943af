package ru.calbeto.taxi.driver.activity;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;

class MapGestureListener implements MapListener {
    final ActivityAddressSelectorFromMap activity;

    MapGestureListener(ActivityAddressSelectorFromMap activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScroll(ScrollEvent event) {
        // Only the first gesture while unlocked asks for the centre's address; later gestures
        // leave it to the touch listener.
        if (!this.activity.mapLocked) {
            this.activity.mapLocked = true;
            this.activity.requestCenterAddress();
        }

        return false;
    }

    @Override
    public boolean onZoom(ZoomEvent event) {
        return false;
    }
}
