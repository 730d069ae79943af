/*
 * Forwards clicks on the rating caption to openSettlements, which sends command 40 through the
 * service proxy.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

class SettlementClickListener implements View.OnClickListener {
    final DriverInfoFragment fragment;

    SettlementClickListener(DriverInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openSettlements();
    }
}
