/*
 * Decodes a type-51 packet. It reads tag 252 as a long into the inherited timestamp field, and
 * passes every tag other than 252 to 254 to the superclass.
 */
package ru.calbeto.taxi.driver.packet;

public class ServicePacket extends ru.calbeto.packet2.InboundMessage {
    public ServicePacket(byte[] data) throws ru.calbeto.packet2.ProtocolException {
        super(data);
        typeCode = 51;
    }
    
    protected void parseField(int tag, byte[] payload) throws ru.calbeto.packet2.ProtocolException {        
        switch (tag) {
        case 252:
            timestamp = ru.calbeto.packet2.PacketUtils.readLong(payload);
            break;
        // tags 253 and 254 are ignored
        case 253:            
        case 254:            
            break;
        default:
            super.parseField(tag, payload);
        }
    }
}
