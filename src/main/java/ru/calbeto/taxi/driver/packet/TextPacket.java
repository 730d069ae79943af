/*
 * Decodes a type-4 packet, turning the int on tag 1 into decimal text. Every other tag goes to the
 * superclass.
 */
package ru.calbeto.taxi.driver.packet;

public final class TextPacket extends ru.calbeto.packet2.InboundMessage {
    public String text4;
    
    public TextPacket(byte[] data) throws ru.calbeto.packet2.ProtocolException {
        super(data);
        typeCode = 4;
    }
    
    protected void parseField(int fieldTag, byte[] payload) throws ru.calbeto.packet2.ProtocolException {
        switch (fieldTag) {
        case 1:
            int intValue = ru.calbeto.packet2.PacketUtils.readInt(payload);
            // Only positive numbers are kept: 15 becomes "15", while 0 or -3 become an empty
            // string. If tag 1 never arrives, text4 stays null.
            text4 = intValue > 0 ? (intValue + "") : "";
            break;
        default:
            super.parseField(fieldTag, payload);
        }
    }
}
