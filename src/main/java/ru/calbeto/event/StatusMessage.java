/*
 * Command-0 message exposing a state and a timestamp; its protected constructor limits creation to
 * subclasses and this package.
 */
package ru.calbeto.event;

public class StatusMessage extends Message2 {

    int state;
    long timestamp;

    public int getState() {
        return state;
    }

    public long getTimestamp() {
        return timestamp;
    }
    
    protected StatusMessage() {
        super(0);
    }
}
