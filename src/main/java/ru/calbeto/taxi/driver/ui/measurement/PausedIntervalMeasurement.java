/*
 * Interval measurement with the same duration rules, switched to kind 3 after construction.
 */
package ru.calbeto.taxi.driver.ui.measurement;

public class PausedIntervalMeasurement extends IntervalMeasurement {

    public PausedIntervalMeasurement(final double rate, final int ratePeriod) {
        super(rate, ratePeriod);
        setKind((byte) 3);
    }
}
