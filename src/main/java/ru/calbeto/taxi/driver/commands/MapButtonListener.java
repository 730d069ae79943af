/*
 * Makes the map button open, or show again, the fragment's map panel through refreshController and
 * startController.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

class MapButtonListener implements View.OnClickListener {

    final CustomizingListFragment fragment;

    MapButtonListener(CustomizingListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.refreshController();
    }
}
