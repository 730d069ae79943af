/*
 * A Vector owned by its TaxometerController whose only initial element is Integer 10.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import java.util.Vector;

class FinishedStatusList extends Vector {
    final TaxometerController owner;

    FinishedStatusList(TaxometerController owner) {
        super();
        this.owner = owner;
        add(Integer.valueOf(10));
    }
}
