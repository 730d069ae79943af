/*
 * Decodes a type-96 packet that can carry a person's name, number, phone, raw data and plate (tags
 * 0-4) and the parked-info parts (tags 5-8). parseField sets one field per tag and appends
 * repeated parkings and crews entries to vectors it creates lazily. The constructor body runs
 * after super(data) has parsed every field, so at that point it can tell whether tag 5 arrived. If
 * it did not, it sets mode to -1.
 */
package ru.calbeto.taxi.driver.packet;

public final class ExtendedInfoPacket extends ru.calbeto.packet2.InboundMessage implements ru.calbeto.packet2.WidePacket {
    /** Parked-info parts (tags 5-8): mode -1 = info text, 1 = parkings, 2 = crews. */
    public int mode;
    /** No initializers here: they would run after parsing and undo it (see Packet(byte[])). */
    boolean hasMode;
    /**
     * parkings and crews each stay null unless tag 6 or tag 7 respectively arrives. Each element
     * is whatever decodeResult returns for one payload.
     */
    public java.util.Vector parkings;
    public java.util.Vector crews;
    public String info;
    public String name;
    public int number;
    public String phone;
    public byte[] data;
    public String plate;
    final short nameTag = 0;
    final short numberTag = 1;
    final short phoneTag = 2;
    final short dataTag = 3;
    final short plateTag = 4;
    
    public ExtendedInfoPacket(byte[] data) throws ru.calbeto.packet2.ProtocolException {
        super(data);
        // hasMode is true only if tag 5 was parsed, so a mode sent explicitly is kept and the -1
        // default applies only when tag 5 is absent.
        if (!hasMode)
            mode = -1;
        typeCode = 96;
    }
    
    protected void parseField(int tag, byte[] payload) throws ru.calbeto.packet2.ProtocolException {
        switch (tag) {
        case nameTag:
            name = ru.calbeto.packet2.PacketUtils.readString(payload);
            break;
        case dataTag:
            // The field is stored through extractPayload, not as the raw payload array.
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
        // Tags 5 to 8 have no named constants, so the literals here must stay in step with the tag
        // numbers listed on mode.
        case 5:
            mode = ru.calbeto.packet2.PacketUtils.readInt(payload);
            hasMode = true;
            break;
        case 6:
            if (parkings == null) parkings = new java.util.Vector();
            parkings.addElement(ru.calbeto.packet2.PacketUtils.decodeResult(payload));
            break;
        case 7:
            if (crews == null) crews = new java.util.Vector();
            crews.addElement(ru.calbeto.packet2.PacketUtils.decodeResult(payload));
            break;
        case 8:
            info = ru.calbeto.packet2.PacketUtils.readString(payload);
            break;
        default:
            super.parseField(tag, payload);
        }
    }
}
