/*
 * Decodes a type-41 packet into a rate, a period, an amount and a label. hasRate and hasAmount
 * become true only when tags 0 and 2 arrive, which tells a missing value apart from a real 0.
 */
package ru.calbeto.taxi.driver.packet;

public class TariffPacket extends ru.calbeto.packet2.InboundMessage {
    public int rate;
    public int period;
    public double amount;
    public String label3;
    public boolean hasRate;
    public boolean hasAmount;
    /**
     * The switch uses the literals 0 to 3, which equal these constants. Tag 248 is consumed there
     * and never reaches the superclass.
     */
    final short rateTag = 0;
    final short periodTag = 1;
    final short amountTag = 2;
    final short label3Tag = 3;
    
    public TariffPacket(byte[] initialData) throws ru.calbeto.packet2.ProtocolException {
        super(initialData);
        typeCode = 41;
    }
    
    protected void parseField(int fieldTag, byte[] payload) throws ru.calbeto.packet2.ProtocolException {
        switch (fieldTag) {
        case 0:
            rate = ru.calbeto.packet2.PacketUtils.readInt(payload);
            hasRate = true;
            break;
        case 1:
            period = ru.calbeto.packet2.PacketUtils.readInt(payload);
            break;
        case 2:
            amount = ru.calbeto.packet2.PacketUtils.readDouble(payload);
            hasAmount = true;
            break;
        case 3:
            label3 = ru.calbeto.packet2.PacketUtils.readString(payload);
            break;
        // tag 248 is ignored
        case 248:
            break;
        default:
            super.parseField(fieldTag, payload);
        }
    }
}
