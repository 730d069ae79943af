/*
 * Assembles a type-95 packet from an id string and two CommandData endpoints. It appends the id as
 * string tag 0, then the destination's bytes as tag 2, then the origin's bytes as tag 1.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Vector;

public final class RouteRequest extends ru.calbeto.packet2.Packet {
    String id;
    ru.calbeto.taxi.driver.util.CommandData from;
    ru.calbeto.taxi.driver.util.CommandData to;
    public RouteRequest(String id, ru.calbeto.taxi.driver.util.CommandData from,
            ru.calbeto.taxi.driver.util.CommandData to) {
        typeCode = 95;
        this.id = id;
        this.from = from;
        this.to = to;
    }
    
    protected Vector buildParts() {
        Vector item = super.buildParts();
        item.addElement(ru.calbeto.packet2.PacketUtils.stringField(0, id));
        // Both to and from must be non-null, because their data fields are read here.
        item.addElement(ru.calbeto.packet2.PacketUtils.bytesField(2, to.data));
        item.addElement(ru.calbeto.packet2.PacketUtils.bytesField(1, from.data));
        return item;
    }
}
