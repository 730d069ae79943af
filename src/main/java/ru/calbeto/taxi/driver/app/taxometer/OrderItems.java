/*
 * An empty Vector that only keeps a reference to its owning TaxometerController.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import java.util.Vector;

class OrderItems extends Vector {
    final TaxometerController owner;

    OrderItems(TaxometerController owner) {
        super();
        this.owner = owner;
    }
}
