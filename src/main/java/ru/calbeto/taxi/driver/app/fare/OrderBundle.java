/*
 * Bundles a Vector of zones with one TariffRecord, keeping both references as passed.
 */
package ru.calbeto.taxi.driver.app.fare;

import java.util.Vector;

public class OrderBundle
{

    public OrderBundle(Vector zones, TariffRecord description)
    {
        this.items=zones;
        this.info=description;
    }

    public Vector items;
    public TariffRecord info;




}
