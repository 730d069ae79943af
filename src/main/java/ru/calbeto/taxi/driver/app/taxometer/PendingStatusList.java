/*
 * A Vector owned by its TaxometerController whose only initial element is Integer 7.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import java.util.Vector;

class PendingStatusList extends Vector {
    final TaxometerController owner;

    PendingStatusList(TaxometerController owner) {
        super();
        this.owner = owner;
        add(Integer.valueOf(7));
    }
}
