package ru.calbeto.taxi.driver.activity;

class MapGestureListener implements org.osmdroid.b.a_2 {
    final ActivityAddressSelectorFromMap activity;

    MapGestureListener(ActivityAddressSelectorFromMap activity) {
        this.activity = activity;
    }

    @Override
    public boolean a(org.osmdroid.b.b_2 event) {
        // Only the first gesture while unlocked toggles the background, so further gestures cannot
        // flip the colour back.
        if (!this.activity.mapLocked) {
            this.activity.mapLocked = true;
            this.activity.toggleBackgroundColor();
        }

        return false;
    }

    @Override
    public boolean a(org.osmdroid.b.c_2 event) {
        return false;
    }
}
