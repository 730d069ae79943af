/*
 * Click handler that recenters the owning map fragment on the driver's marker through its
 * centerOnDriver method.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

class CenterDriverClickListener implements View.OnClickListener {
    final MapFragment owner;

    CenterDriverClickListener(MapFragment mapFragment) {
        owner = mapFragment;
    }

    @Override
    public void onClick(View v) {
        owner.centerOnDriver();
    }
}
