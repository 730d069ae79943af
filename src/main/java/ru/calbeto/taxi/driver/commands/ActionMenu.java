/*
 * Builds a one-entry list for a fragment: an IntPairItem keyed 83, holding the current
 * startTimeout setting.
 */
package ru.calbeto.taxi.driver.commands;

import java.util.Vector;

import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.ui.IntPairItem;

class ActionMenu extends Vector {
    final BaseFragment owner;

    ActionMenu(BaseFragment owner) {
        super();

        this.owner = owner;
        add(new IntPairItem(83, DriverSettings.getInstance().startTimeout));
    }
}
