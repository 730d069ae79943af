/*
 * Forwards every TabHost tab change to the fragment's onTabSelected, which builds the status or
 * menu content on demand.
 */
package ru.calbeto.taxi.driver.commands;

import android.widget.TabHost;

class ConnectedTabListener implements TabHost.OnTabChangeListener {
    final ConnectedFragment fragment;

    ConnectedTabListener(ConnectedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabChanged(String tabName) {
        fragment.onTabSelected(tabName);
    }
}
