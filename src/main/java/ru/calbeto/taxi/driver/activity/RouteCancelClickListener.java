/*
 * Cancel button handler for route editing; it calls closeSafely on ActivityChangeRoute and does
 * nothing else.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

class RouteCancelClickListener implements View.OnClickListener {

    final ActivityChangeRoute activity;

    RouteCancelClickListener(ActivityChangeRoute activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.closeSafely();
    }
}
