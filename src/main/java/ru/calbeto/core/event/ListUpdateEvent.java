/*
 * Plain holder for one list update. The constructor stores both vectors by reference, not as
 * copies, together with the two flags, and all fields stay public and writable after construction.
 */
package ru.calbeto.core.event;

import java.util.Vector;

/**
 * Payload of event 40: new values of the area grid cells.
 */
public class ListUpdateEvent {

    /** Vector of ru.calbeto.taxi.driver.packet.RouteSegment */
    public Vector cellValues;
    public boolean highlightTypeArea;
    public boolean neverEmpty;
    /** Vector of ru.calbeto.taxi.driver.util.CommandData */
    public Vector tariffNotes;

    public ListUpdateEvent(Vector cellValues, boolean highlightTypeArea, boolean neverEmpty, Vector tariffNotes) {
        this.cellValues = cellValues;
        this.highlightTypeArea = highlightTypeArea;
        this.neverEmpty = neverEmpty;
        this.tariffNotes = tariffNotes;
    }
}
