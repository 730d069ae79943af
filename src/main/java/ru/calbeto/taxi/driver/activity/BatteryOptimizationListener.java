/*
 * Dialog button handler that opens the system prompt asking to exempt this app's package from
 * battery optimizations.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import ru.calbeto.taxi.driver.util.AppLog;

class BatteryOptimizationListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    BatteryOptimizationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    Uri.parse("package:" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception ex) {
            AppLog.logException(ex);
        }
    }

}
