/*
 * Handles a click on the contact selector's cancel button by calling the activity's performSafely,
 * which does all the work.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

class ContactSelectorCancelListener implements View.OnClickListener {

    final ActivityContactSelectorBase activity;

    ContactSelectorCancelListener(ActivityContactSelectorBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.performSafely();
    }
}
