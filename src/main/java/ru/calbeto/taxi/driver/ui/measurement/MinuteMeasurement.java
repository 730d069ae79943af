/*
 * Kind-5 measurement whose duration is a fixed number of minutes, so 3 gives 180000 ms.
 */
package ru.calbeto.taxi.driver.ui.measurement;

public class MinuteMeasurement extends Measurement {

    int minutes = 0;

    public MinuteMeasurement(int minutes) {
        super((byte) 5, 0, 0);
        this.minutes = minutes;
    }

    @Override
    public long getDuration() {
        return minutes * 60 * 1000;
    }
}
