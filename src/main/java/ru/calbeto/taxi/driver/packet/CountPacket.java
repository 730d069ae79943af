/*
 * Decodes a type-36 packet. Tag 0 is an int that getCount returns, tags 1 and 2 are doubles stored
 * in the inherited latitude and longitude fields, and every other tag goes to the superclass.
 */
package ru.calbeto.taxi.driver.packet;

public class CountPacket extends ru.calbeto.packet2.Packet {    
    /**
     * This field has no initializer on purpose: an initializer would run after super(initialData)
     * returns and would reset a count that had already been parsed.
     */
    int count;
    
    public CountPacket(byte[] initialData) throws ru.calbeto.packet2.ProtocolException {
        super(initialData);
        typeCode = 36;
    }
    
    protected void parseField(int field, byte[] payload) throws ru.calbeto.packet2.ProtocolException {
        switch (field) {
            case 0:
                count = ru.calbeto.packet2.PacketUtils.readInt(payload);
                break;
                
            case 1:
                latitude = ru.calbeto.packet2.PacketUtils.readDouble(payload);
                break;
                
            case 2:
                longitude = ru.calbeto.packet2.PacketUtils.readDouble(payload);
                break;
                
            default:
                super.parseField(field, payload);                
        }
    }
    
    public int getCount() {
        return count;
    }
}
