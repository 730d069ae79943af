/*
 * Click listener that dismisses the blocking message shown by the service desk activity, whichever
 * view was clicked.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

class ServiceDeskClickListener implements View.OnClickListener {

    final SeviceDeskActivity activity;

    ServiceDeskClickListener(SeviceDeskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissBlockingMessage();
    }

}
