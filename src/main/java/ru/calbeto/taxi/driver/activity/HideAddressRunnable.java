/*
 * Swaps the map selector's address panel for its loading spinner; it touches views, so it has to
 * run on the thread that owns them.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

class HideAddressRunnable implements Runnable {
    final ActivityAddressSelectorFromMap activity;

    HideAddressRunnable(ActivityAddressSelectorFromMap activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // INVISIBLE hides the address panel but keeps its layout space; the spinner is left
        // visible.
        this.activity.addressLayout.setVisibility(View.INVISIBLE);
        this.activity.loadingSpinner.setVisibility(View.VISIBLE);
    }
}
