/*
 * Decodes a type-25 packet into one boolean from tag 0. If tag 0 never arrives, flag stays false,
 * and every other tag goes to the superclass.
 */
package ru.calbeto.taxi.driver.packet;

public class FlagPacket extends ru.calbeto.packet2.InboundMessage {
    public boolean flag;
    
    public FlagPacket(byte[] data) throws ru.calbeto.packet2.ProtocolException {
        super(data);
        typeCode = 25;
    }
    
    protected void parseField(int tag, byte[] payload) throws ru.calbeto.packet2.ProtocolException {
        switch (tag) {
        case 0:
            flag = ru.calbeto.packet2.PacketUtils.readBoolean(payload);
            break;
        default:
            super.parseField(tag, payload);
        }
    }    
}
