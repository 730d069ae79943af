/*
 * Decodes a type-76 packet into one string from tag 0. If that tag is absent, name stays null, and
 * every other tag goes to the superclass.
 */
package ru.calbeto.taxi.driver.packet;

public class NamePacket extends ru.calbeto.packet2.InboundMessage {
    public String name;
    
    public NamePacket(byte[] data) throws ru.calbeto.packet2.ProtocolException {
        super(data);
        typeCode = 76;
    }
    
    protected void parseField(int tag, byte[] payload) throws ru.calbeto.packet2.ProtocolException {
        switch (tag) {
        case 0:
            name = ru.calbeto.packet2.PacketUtils.readString(payload);
            break;
        default:
            super.parseField(tag, payload);
        }
    }
}
