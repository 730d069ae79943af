/*
 * Decodes a type-92 packet into one reason string from tag 0, and passes every other tag to the
 * superclass.
 */
package ru.calbeto.taxi.driver.packet;

public final class ReasonPacket extends ru.calbeto.packet2.InboundMessage implements ru.calbeto.packet2.WidePacket {
    final short reasonTag = 0;
    String reason;
    
    public ReasonPacket(byte[] data) throws ru.calbeto.packet2.ProtocolException {
        super(data);
        typeCode = 92;
    }
    
    protected void parseField(int tag, byte[] notification) throws ru.calbeto.packet2.ProtocolException {
        switch (tag) {
        case reasonTag:
            reason = ru.calbeto.packet2.PacketUtils.readString(notification);
            break;
        default:
            super.parseField(tag, notification);
        }
    }
    
    /**
     * Returns null when the packet carried no tag 0.
     */
    public String getReason() {
        return reason;
    }
}
