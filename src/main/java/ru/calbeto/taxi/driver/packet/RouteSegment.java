/*
 * Holds the four integers decoded from one tag-0 field of a RouteListPacket, with extra left at 0
 * when the payload lacks it, plus a reference to that packet.
 */
package ru.calbeto.taxi.driver.packet;

public class RouteSegment {
    public int start;
    public int middle;
    public int end;
    public int extra;
    final RouteListPacket owner;
    public RouteSegment(RouteListPacket owner, int start, int middle, int end, int extra) {
        this.owner = owner;
        this.start = start; 
        this.middle = middle;
        this.end = end;
        this.extra = extra;
    }
}
