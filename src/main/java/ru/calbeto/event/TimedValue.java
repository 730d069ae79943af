/*
 * Plain holder pairing a text value with a long timestamp.
 */
package ru.calbeto.event;

public class TimedValue {
    public long timestamp;
    public String text;

    public TimedValue(long timestamp, String text) {
        this.timestamp = timestamp;
        this.text = text;
    }
}
