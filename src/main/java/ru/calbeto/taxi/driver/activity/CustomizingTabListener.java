/*
 * Passes the id of each newly selected tab to ActivityCustomizing.showBlockingMessage, so that
 * method runs on every tab change.
 */
package ru.calbeto.taxi.driver.activity;

import android.widget.TabHost;

class CustomizingTabListener implements TabHost.OnTabChangeListener {

    final ActivityCustomizing activity;

    CustomizingTabListener(ActivityCustomizing activity) {
        this.activity = activity;
    }

    @Override
    public void onTabChanged(String tabId) {
        activity.showBlockingMessage(tabId);
    }
}
