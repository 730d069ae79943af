/*
 * Assembles a type-97 packet from an id, a route and a text. It appends them as int tag 0, string
 * tag 2 and the route's raw bytes under tag 1, in that order.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Vector;

public final class OrderRequest extends ru.calbeto.packet2.Packet {
    int id;
    ru.calbeto.taxi.driver.util.CommandData route;
    String text6;
    public OrderRequest(int id, ru.calbeto.taxi.driver.util.CommandData route, String text) {
        typeCode = 97;
        text6 = text;
        this.id = id;
        this.route = route;        
    }
    
    protected Vector buildParts() {
        Vector parts = super.buildParts();
        parts.addElement(ru.calbeto.packet2.PacketUtils.intField(0, id));
        parts.addElement(ru.calbeto.packet2.PacketUtils.stringField(2, text6));
        // route must be non-null, because its data field is read here.
        parts.addElement(ru.calbeto.packet2.PacketUtils.bytesField(1, route.data));
        return parts;
    }
}
