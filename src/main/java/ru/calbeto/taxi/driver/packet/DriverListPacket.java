/*
 * Decodes a type-53 packet into a list, wrapping each tag-1 payload in a PacketReader and
 * appending it in arrival order. Every other tag goes to the superclass.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Vector;

public final class DriverListPacket extends ru.calbeto.packet2.InboundMessage implements ru.calbeto.packet2.WidePacket {
    Vector items;
    final short itemTag = 1;
    
    public DriverListPacket(byte[] data) throws ru.calbeto.packet2.ProtocolException {
        super(data);
        typeCode = 53;
    }
    
    protected void parseField(int tag, byte[] payload) throws ru.calbeto.packet2.ProtocolException {
        switch (tag) {
        case itemTag:
            // The vector is created on the first item, so getItems returns null rather than an
            // empty vector when no tag 1 arrived.
            if (items == null) items = new Vector();
            items.add(new ru.calbeto.taxi.driver.ui.PacketReader(payload));
            break;
        default:
            super.parseField(tag, payload);
        }
    }
    
    public Vector getItems() {
        return items;
    }
}
