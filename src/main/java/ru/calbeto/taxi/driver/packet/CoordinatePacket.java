/*
 * Decodes a type-42 packet into two integer coordinates, an address and a comment. parseField
 * stores each known tag's payload in the matching public field and passes any other tag to the
 * superclass. Fields whose tags never arrive keep their Java defaults, 0 or null.
 */
package ru.calbeto.taxi.driver.packet;

public class CoordinatePacket extends ru.calbeto.packet2.InboundMessage {
    public String address;
    public String comment;
    public int latitude3;
    public int longitude3;
    /**
     * These tags are compile-time constants, so the switch can use them as case labels. They also
     * hold their values while the superclass constructor is still running, before any instance
     * initializers run.
     */
    final short latitude3Tag = 1;
    final short longitude3Tag = 2;
    final short addressTag = 3;
    final short commentTag = 4;
    
    public CoordinatePacket(byte[] initialData) throws ru.calbeto.packet2.ProtocolException {
        super(initialData);
        typeCode = 42;
    }
    
    protected void parseField(int fieldTag, byte[] payload) throws ru.calbeto.packet2.ProtocolException {
        switch (fieldTag) {
            case latitude3Tag:
                latitude3 = ru.calbeto.packet2.PacketUtils.readInt(payload);
                break;
                
            case longitude3Tag:
                longitude3 = ru.calbeto.packet2.PacketUtils.readInt(payload);
                break;
                
            case addressTag:
                address = ru.calbeto.packet2.PacketUtils.readString(payload);
                break;
                
            case commentTag:
                comment = ru.calbeto.packet2.PacketUtils.readString(payload);
                break;
            
            default:       
                super.parseField(fieldTag, payload);
        }
    }    
}
