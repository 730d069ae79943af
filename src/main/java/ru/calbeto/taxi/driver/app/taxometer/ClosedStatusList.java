/*
 * A Vector owned by its TaxometerController whose only initial element is Integer 10.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import java.util.Vector;

class ClosedStatusList extends Vector {
    final TaxometerController owner;

    ClosedStatusList(TaxometerController owner) {
        super();
        this.owner = owner;
        add(Integer.valueOf(10));
    }
}
