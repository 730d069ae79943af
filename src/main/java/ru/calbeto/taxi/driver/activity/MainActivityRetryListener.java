/*
 * Dialog button handler that calls the main activity's toggleBackgroundColor, whatever button id
 * is passed in.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

class MainActivityRetryListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    MainActivityRetryListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.toggleBackgroundColor();
    }

}
