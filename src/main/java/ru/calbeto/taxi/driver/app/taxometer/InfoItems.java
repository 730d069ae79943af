/*
 * A one-row list holding a ListItem2 with an empty first text and the controller's hint.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import java.util.Vector;

import ru.calbeto.taxi.driver.ui.ListItem2;

class InfoItems extends Vector {
    final TaxometerController owner;

    InfoItems(TaxometerController owner) {
        super();
        this.owner = owner;
        add(new ListItem2("", owner.hint));
    }
}
