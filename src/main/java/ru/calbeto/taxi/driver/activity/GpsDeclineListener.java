/*
 * Handles the user declining to enable GPS by logging the refusal and clearing the activity's GPS
 * dialog reference.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

import ru.calbeto.location.GpsListener;
import ru.calbeto.taxi.driver.DriverSettings;

class GpsDeclineListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    GpsDeclineListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        GpsListener.log("Пользователь отказался включать GPS");
        // Cleared before the call below, so showGpsDialog runs with no dialog recorded; when
        // allowCalls is set, the prompt is shown again straight away.
        activity.gpsDialog = null;
        if (DriverSettings.allowCalls) {
            activity.showGpsDialog();
        }
    }

}
