package ru.calbeto.taxi.driver.packet;

/**
 * Inbound type 96 packet; any field absent from the payload stays null, or 0 for number.
 */
public final class ExtendedInfoPacket extends ru.calbeto.packet2.InboundMessage implements ru.calbeto.packet2.WidePacket {
    public String name;
    public int number;
    public String phone;
    public byte[] data;
    public String plate;
    final short nameTag = 0;
    final short numberTag = 1;
    final short phoneTag = 2;
    /**
     * Tag constants are final shorts with constant values, so they can serve as case labels.
     */
    final short dataTag = 3;
    final short plateTag = 4;
    
    public ExtendedInfoPacket(byte[] data) throws ru.calbeto.packet2.ProtocolException {
        super(data);
        typeCode = 96;
    }
    
    protected void parseField(int tag, byte[] payload) throws ru.calbeto.packet2.ProtocolException {
        switch (tag) {
        case nameTag:
            name = ru.calbeto.packet2.PacketUtils.readString(payload);
            break;
        case dataTag:
            // Uses this.data to name the field; the constructor's parameter has the same name.
            this.data = ru.calbeto.packet2.PacketUtils.extractPayload(payload);
            break;
        case numberTag:
            number = ru.calbeto.packet2.PacketUtils.readInt(payload);
            break;
        case plateTag:
            plate = ru.calbeto.packet2.PacketUtils.readString(payload);
            break;
        case phoneTag:
            phone = ru.calbeto.packet2.PacketUtils.readString(payload);
            break;
        default:
            // Tags outside 0 to 4 go to the base class.
            super.parseField(tag, payload);
        }
    }
}
