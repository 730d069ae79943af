/*
 * Click handler for the on-line button in DriverInfoFragment's layout; it calls startController.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

class OnlineClickListener implements View.OnClickListener {
    final DriverInfoFragment fragment;

    OnlineClickListener(DriverInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startController();
    }
}
