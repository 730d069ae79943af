package ru.calbeto.taxi.driver.activity;

import android.view.MotionEvent;
import android.view.View;

import ru.calbeto.event.CodeMessage;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * Touches on the map: a finger down locks the map and notifies the service, a finger up
 * asks for the address of the new map centre.
 */
class MapEventListener implements View.OnTouchListener {
    final ActivityAddressSelectorFromMap activity;

    MapEventListener(ActivityAddressSelectorFromMap activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onFingerDown();
                break;
            case MotionEvent.ACTION_UP:
                onFingerUp();
                break;
        }
        // the map view still handles the gesture itself
        return false;
    }

    public void onFingerDown() {
        // Any failure is shown to the user, with the exception message inserted into the formatted
        // error string, instead of being rethrown.
        try {
            this.activity.mapLocked = true;
            ServiceProxy.getInstance().sendHandlerMessage(new CodeMessage(1));
        } catch (Exception e) {
            ErrorReporter.showError(this.activity, String.format(this.activity.getString(R.string.error_on_map_event_processing), e.getMessage()), e);
        }

    }

    public void onFingerUp() {
        this.activity.requestCenterAddress();
    }
}
