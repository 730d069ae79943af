package ru.calbeto.taxi.driver.activity;

import android.view.View;

class MapSelectorClickListener implements View.OnClickListener {

    final ActivityAddressSelectorFromMap map;

    MapSelectorClickListener(ActivityAddressSelectorFromMap map) {
        this.map = map;
    }

    /**
     * Click calls finishWithSelected on the map activity.
     */
    @Override
    public void onClick(View v) {
        map.finishWithSelected();
    }
}
