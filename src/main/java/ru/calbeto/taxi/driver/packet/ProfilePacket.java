package ru.calbeto.taxi.driver.packet;

/**
 * Inbound type 90 packet; tags 0 to 5 map in order to first name, last name, model, color, plate
 * and note.
 */
public class ProfilePacket extends ru.calbeto.packet2.InboundMessage {
    /** Access parameters (tags 6-12): denied + reason, or login, password, host, port, options. */
    public boolean denied;
    public String reason;
    public String login;
    public String password;
    public String host;
    public int port;
    public String options;
    public String model;
    public String color;
    public String plate;
    public boolean hasNote;
    public String note2;
    public String firstName;
    public String lastName;
    final short firstNameTag = 0;
    final short lastNameTag = 1;
    final short modelTag = 2;
    final short colorTag = 3;
    final short plateTag = 4;
    final short note2Tag = 5;
    
    public ProfilePacket(byte[] initialData) throws ru.calbeto.packet2.ProtocolException {
        super(initialData);
        typeCode = 90;
    }
    
    protected void parseField(int tag, byte[] payload) throws ru.calbeto.packet2.ProtocolException {
        switch (tag) {
            case firstNameTag:
                firstName = ru.calbeto.packet2.PacketUtils.readString(payload);
                break;
                
            case lastNameTag:
                lastName = ru.calbeto.packet2.PacketUtils.readString(payload);
                break;
                
            case modelTag:
                model = ru.calbeto.packet2.PacketUtils.readString(payload);
                break;
                
            case colorTag:
                color = ru.calbeto.packet2.PacketUtils.readString(payload);
                break;
                
            case plateTag:
                plate = ru.calbeto.packet2.PacketUtils.readString(payload);
                break;
                
            case note2Tag:
                // Set whenever the field arrives, even with an empty string, so it tells presence
                // apart from content.
                hasNote = true;
                note2 = ru.calbeto.packet2.PacketUtils.readString(payload);
                break;
                
            case 6:
                denied = ru.calbeto.packet2.PacketUtils.readBoolean(payload);
                break;
            case 7:
                reason = ru.calbeto.packet2.PacketUtils.readString(payload);
                break;
            case 8:
                login = ru.calbeto.packet2.PacketUtils.readString(payload);
                break;
            case 9:
                password = ru.calbeto.packet2.PacketUtils.readString(payload);
                break;
            case 10:
                host = ru.calbeto.packet2.PacketUtils.readString(payload);
                break;
            case 11:
                port = ru.calbeto.packet2.PacketUtils.readInt(payload);
                break;
            case 12:
                options = ru.calbeto.packet2.PacketUtils.readString(payload);
                break;
            default:
                super.parseField(tag, payload);
        }
    }
}
