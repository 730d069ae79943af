/*
 * Click listener that dismisses the blocking message shown by the service desk messages activity,
 * whichever view was clicked.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

class ServiceDeskMessagesClickListener implements View.OnClickListener {

    final SeviceDeskMessagesActivity activity;

    ServiceDeskMessagesClickListener(SeviceDeskMessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissBlockingMessage();
    }

}
