/*
 * Decodes a type-44 packet by passing every tag-0 payload to TariffZone.parse and appending the
 * result to orders in arrival order. orders stays null when no tag 0 arrives.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Vector;

public class OrderListPacket extends ru.calbeto.packet2.InboundMessage implements ru.calbeto.packet2.WidePacket {
    public Vector orders;
    protected final byte ordersTag = 0;
    
    public OrderListPacket(byte[] data) throws ru.calbeto.packet2.ProtocolException {
        super(data);
        typeCode = 44;
    }    
    
    protected void parseField(int tag, byte[] payload) throws ru.calbeto.packet2.ProtocolException {
        switch (tag) {
        // The literal 0 here equals ordersTag.
        case 0:
            if (orders == null) orders = new Vector();
            orders.add(ru.calbeto.taxi.driver.app.taxometer.TariffZone.parse(payload));
            break;
        default:
            super.parseField(tag, payload);
        }    
    }    
}
