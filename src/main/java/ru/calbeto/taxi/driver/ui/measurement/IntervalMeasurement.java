package ru.calbeto.taxi.driver.ui.measurement;

public class IntervalMeasurement extends Measurement {

    public IntervalMeasurement(final double rate, final int ratePeriod) {
        super((byte) 1, rate, ratePeriod);
    }

    // Zero when only one end is set or the interval exceeds 30 days
    @Override
    public long getDuration() {
        // 2592000000 ms is 30 days. The limit applies in both directions because the difference is
        // absolute.
        if ((startTime == 0 && endTime != 0) || (endTime == 0 && startTime != 0)
                || (Math.abs(endTime - startTime) > 2592000000L)) {

            return 0;
        }
        return endTime - startTime;
    }
}
