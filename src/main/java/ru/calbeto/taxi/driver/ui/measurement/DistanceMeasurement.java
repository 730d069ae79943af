/*
 * Kind-4 measurement whose distance field starts equal to the given value.
 */
package ru.calbeto.taxi.driver.ui.measurement;

public class DistanceMeasurement extends Measurement {

    public DistanceMeasurement(final double value) {
        super((byte) 4, value, 0);
        this.distance = value;
    }
}
