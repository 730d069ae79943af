/*
 * Holds a zone's active flag, priority, label, count, distance and validity.
 */
package ru.calbeto.taxi.driver.app;

public class ZoneInfo {
    public boolean active;
    public int count;
    public String label;
    public int priority;
    public double distance;
    public boolean valid;

    public ZoneInfo(boolean active, int priority, String label, int count, double distance, boolean valid) {
        this.active = active;
        this.priority = priority;
        this.label = label;
        this.count = count;
        this.distance = distance;
        // A negative distance such as -1.0 forces valid to false; NaN is not below zero, so it
        // keeps the flag passed in.
        this.valid = valid && !(distance < 0.0D);
    }
}
