/*
 * Dialog button handler that opens the system location source settings and clears the activity's
 * GPS dialog reference.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class LocationSettingsListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    LocationSettingsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Started for a result with request code 0, so the activity is called back when the user
        // returns from settings.
        activity.startActivityForResult(intent, 0);
        activity.gpsDialog = null;
    }

}
