/*
 * Decodes a type-90 packet that may carry a driver profile on tags 0-5 (first and last name, car
 * model, color, plate and a note) and the answer fields on tags 6-12. parseField sets exactly one
 * field per tag and hands unknown tags to the superclass. Tags that are absent leave strings null
 * and booleans false.
 */
package ru.calbeto.taxi.driver.packet;

public class ProfilePacket extends ru.calbeto.packet2.InboundMessage {
    /**
     * The answer to a references request (89, 98; tags 6-12): denied + reason, or the screen's
     * title, message, ok text, the text to share and the promo code.
     */
    public boolean denied;
    /**
     * The tags for these fields are: reason 7, title 8, message 9, okText 10, cancelText 11 and
     * commandText 12. Tag 6, read into denied, is the only boolean among them.
     */
    public String reason;
    public String title;
    public String message;
    public String okText;
    public String cancelText;
    public String commandText;
    public String model;
    public String color;
    public String plate;
    /**
     * hasNote is set true only when tag 5 arrives. This separates a note that was never sent from
     * one that was sent empty.
     */
    public boolean hasNote;
    public String note2;
    public String firstName;
    public String lastName;
    /**
     * These constants are compile-time constants, so they can serve as case labels. Tags 6 to 12
     * have no named constants and appear as literals in the switch.
     */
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
                hasNote = true;
                note2 = ru.calbeto.packet2.PacketUtils.readString(payload);
                break;
                
            // Tags 6 to 12 must match the numbering in the comment on denied.
            case 6:
                denied = ru.calbeto.packet2.PacketUtils.readBoolean(payload);
                break;
            case 7:
                reason = ru.calbeto.packet2.PacketUtils.readString(payload);
                break;
            case 8:
                title = ru.calbeto.packet2.PacketUtils.readString(payload);
                break;
            case 9:
                message = ru.calbeto.packet2.PacketUtils.readString(payload);
                break;
            case 10:
                okText = ru.calbeto.packet2.PacketUtils.readString(payload);
                break;
            case 11:
                cancelText = ru.calbeto.packet2.PacketUtils.readString(payload);
                break;
            case 12:
                commandText = ru.calbeto.packet2.PacketUtils.readString(payload);
                break;
            default:
                super.parseField(tag, payload);
        }
    }
}
