/*
 * Shows the activity's address layout and loading spinner; because it touches views, it must run
 * on the UI thread.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

class ShowLoadingRunnable implements Runnable {
    final ActivityAddressSelectorFromMap activity;

    ShowLoadingRunnable(ActivityAddressSelectorFromMap activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.addressLayout.setVisibility(View.VISIBLE);
        this.activity.loadingSpinner.setVisibility(View.VISIBLE);
    }
}
