/*
 * Done button handler that calls requestRouteChange on ActivityChangeRoute.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

class RouteDoneClickListener implements View.OnClickListener {

    final ActivityChangeRoute activity;

    RouteDoneClickListener(ActivityChangeRoute activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.requestRouteChange();
    }
}
