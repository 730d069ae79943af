/*
 * Base record for taxi meter measurements: a kind code, a start and end time, a distance, a
 * display string, and a rate with its period. A sample list also keeps a running average through
 * addSample. Subclasses override getDuration, which returns zero here.
 */
package ru.calbeto.taxi.driver.ui.measurement;

import java.util.Enumeration;
import java.util.Vector;

import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.DriverSettings;

public class Measurement {

    public Double initialValue;

    private byte kind;
    public long startTime;
    public long endTime;
    public boolean active;
    public double distance;

    public String display;

    public double initialRate;
    public double period;
    double average = 0;
    Vector samples;

    public Measurement() {
        super();
        kind = 0;
    }

    /**
     * endTime is copied from startTime, so a new measurement starts with both ends at the same
     * corrected clock reading.
     */
    protected Measurement(final byte kind, final double rate, final int ratePeriod) {
        super();

        this.kind = kind;
        distance = 0;
        this.initialValue = DefaultValues.DEFAULT_DOUBLE;
        this.startTime = DriverSettings.getInstance().getCorrectedTime();
        this.endTime = startTime;
        this.active = false;

        display = "0.0";

        this.initialRate = rate;
        this.period = ratePeriod;
        samples = new Vector();
    }

    public long getDuration() {
        return 0;
    }

    public byte getKind() {
        return kind;
    }

    // Adds a sample and returns the running average of all samples
    public double addSample(double value) {
        // The whole list is summed again on every call: after samples 10 and 20, adding 30 gives
        // 60 / 3 = 20.
        samples.addElement(value);
        double sum = 0;
        Enumeration e = samples.elements();
        while (e.hasMoreElements()) {
            sum += ((Double) e.nextElement()).doubleValue();
        }
        average = ((samples.size()) == 0) ? 0 : sum / samples.size();

        return average;
    }

    public void setKind(byte kind) {
        this.kind = kind;
    }
}
