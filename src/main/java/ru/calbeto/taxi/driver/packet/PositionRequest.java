/*
 * Assembles a type-54 packet that appends the position string as tag 0 and then the total as an
 * int under tag 1, after the base parts.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Vector;

public final class PositionRequest extends ru.calbeto.packet2.Packet {    
    String text5;
    int value;
    public PositionRequest(String position, int total) {
        typeCode = 54;
        text5 = position;
        value = total;
    }
    
    protected Vector buildParts() {
        Vector item = super.buildParts();
        item.addElement(ru.calbeto.packet2.PacketUtils.stringField(0, text5));
        item.addElement(ru.calbeto.packet2.PacketUtils.intField(1, value));
        return item;
    }
}
