/*
 * A Vector of setting items for ActivityCustomizing that starts with a single IntPairItem, which
 * pairs 83 with the driver's current startTimeout.
 */
package ru.calbeto.taxi.driver.activity;

import java.util.Vector;

import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.ui.IntPairItem;

class CustomizingItemList extends Vector {

    final ActivityCustomizing customizing;

    CustomizingItemList(ActivityCustomizing customizing) {
        this.customizing = customizing;

        add(new IntPairItem(83, DriverSettings.getInstance().startTimeout));
    }


}
