/*
 * Kind-2 measurement that holds a nullable latitude and longitude pair. setCoordinates logs the
 * old and new pair, and getDuration reads initialValue as seconds.
 */
package ru.calbeto.taxi.driver.ui.measurement;

import ru.calbeto.taxi.driver.util.AppLog;

public class CoordinateMeasurement extends Measurement {

    public CoordinateMeasurement(final double rate, final int ratePeriod) {
        super((byte) 2, rate, ratePeriod);
    }

    /**
     * The log is written before the assignments so that it still shows the previous pair; a null
     * value is logged as "null".
     */
    public void setCoordinates(final Double latitude, final Double longitude) {
        AppLog.logInfo("Изменяем координаты coords: "
                + ((this.latitude == null) ? "null" : this.latitude)
                + ", "
                + ((this.longitude == null) ? "null" : this.longitude)
                + " -> "
                + ((latitude == null) ? "null" : latitude)
                + ", "
                + ((longitude == null) ? "null" : longitude));

        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Double latitude = null;

    public Double longitude = null;

    @Override
    public long getDuration() {
        // Seconds become milliseconds, and the fraction below one millisecond is cut off: an
        // initialValue of 2.5 gives 2500.
        return (long) (initialValue * 1000d);
    }
}
