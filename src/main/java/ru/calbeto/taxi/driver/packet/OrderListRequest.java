/*
 * Assembles a type-101 packet from a vector of PlaceInfo objects, appending each one's serialize()
 * output as a vector field under tag 0, in vector order. A null or empty vector yields only the
 * base parts.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Enumeration;
import java.util.Vector;

public class OrderListRequest extends ru.calbeto.packet2.Packet {
    Vector orders;
    public OrderListRequest(Vector orders) {
        typeCode = 101;
        this.orders = orders;
    }
    
    protected Vector buildParts() {
        Vector parts = super.buildParts();
        if (orders != null && orders.size() > 0) {
            ru.calbeto.taxi.driver.app.PlaceInfo order = null;
            for (Enumeration e = orders.elements(); e.hasMoreElements();) {
                order = (ru.calbeto.taxi.driver.app.PlaceInfo)e.nextElement();
                parts.addElement(ru.calbeto.packet2.PacketUtils.vectorField(0, order.serialize()));
            }            
        }
        return parts;
    }
}
