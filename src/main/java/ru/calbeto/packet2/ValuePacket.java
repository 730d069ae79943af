/*
 * Outgoing packet of type 34 whose body is the base parts plus the constructor's value as one
 * tag-0 int field.
 */
package ru.calbeto.packet2;

import java.util.Vector;

public class ValuePacket extends ru.calbeto.packet2.Packet {
    int value;

    final byte valueTag = 0;

    public ValuePacket(int code) {
        super();
        typeCode = 34;
        value = code;
    }

    @Override
    protected Vector buildParts() {
        Vector v = super.buildParts();

        v.addElement(PacketUtils.intField(valueTag, value));

        return v;
    }
}
