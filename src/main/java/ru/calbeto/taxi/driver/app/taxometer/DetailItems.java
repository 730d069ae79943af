/*
 * Builds a one-row list: a ListItem2 with an empty first text whose second text is addressLine2
 * plus a newline, left out when that string is empty, then resource string 106.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import java.util.Vector;

import ru.calbeto.taxi.driver.model.ResourceStore;
import ru.calbeto.taxi.driver.ui.ListItem2;
import ru.calbeto.taxi.driver.util.FormatUtils;

class DetailItems extends Vector {
    final TaxometerController owner;

    DetailItems(TaxometerController owner) {
        super();
        this.owner = owner;
        add(new ListItem2("", (FormatUtils.isEmptyString(owner.addressLine2) ? "" : owner.addressLine2 + "\n") + ResourceStore.getString(owner.context, (short) 106)));
    }
}
