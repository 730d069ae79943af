/*
 * Decodes a type-103 packet into trip details. parseField maps tags 1 to 13 to one field each:
 * strings for the title, endpoints, notes and client data, and booleans for paid, cash, card and
 * urgent. It appends each tag-12 payload as a WeightedLabel and each tag-13 payload as a
 * PlaceRecord. Unknown tags, including 0, go to the superclass. build() passes every field to an
 * ActiveDriver constructor.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Vector;

public class TripPacket extends ru.calbeto.packet2.InboundMessage {
    public boolean paid;
    public String title;
    /**
     * Only paid and title are public; the remaining trip details are package-private and reach
     * other code through build().
     */
    String from;
    String to;
    String note3;
    boolean cash;
    boolean card;
    boolean urgent;
    String clientName;
    String clientPhone;
    String driverNote;
    /**
     * stops and places are each created on their first tag and keep arrival order. When no such
     * tag came, they reach ActiveDriver as null.
     */
    Vector stops;
    Vector places;
    final short paidTag = 1;
    final short titleTag = 2;
    final short fromTag = 3;
    final short toTag = 4;
    final short note3Tag = 5;
    final short cashTag = 6;
    final short cardTag = 7;
    final short urgentTag = 8;
    final short clientNameTag = 9;
    final short clientPhoneTag = 10;
    final short driverNoteTag = 11;
    final short stopsTag = 12;
    final short placesTag = 13;

    public TripPacket(byte[] initialData) throws ru.calbeto.packet2.ProtocolException {
        super(initialData);
        typeCode = 103;
    }
    
    protected void parseField(int fieldTag, byte[] payload) throws ru.calbeto.packet2.ProtocolException {
        switch (fieldTag) {
        case paidTag:
            // The wire value is negated: false on tag 1 makes paid true, while a missing tag 1
            // leaves paid false.
            paid = !ru.calbeto.packet2.PacketUtils.readBoolean(payload);
            break;
        case titleTag:
            title = ru.calbeto.packet2.PacketUtils.readString(payload);
            break;
        case fromTag:
            from = ru.calbeto.packet2.PacketUtils.readString(payload);
            break;
        case toTag:
            to = ru.calbeto.packet2.PacketUtils.readString(payload);
            break;
        case note3Tag:
            note3 = ru.calbeto.packet2.PacketUtils.readString(payload);
            break;
        case cashTag:
            cash = ru.calbeto.packet2.PacketUtils.readBoolean(payload);
            break;
        case cardTag:
            card = ru.calbeto.packet2.PacketUtils.readBoolean(payload);
            break;
        case urgentTag:
            urgent = ru.calbeto.packet2.PacketUtils.readBoolean(payload);
            break;
        case clientNameTag:
            clientName = ru.calbeto.packet2.PacketUtils.readString(payload);
            break;
        case clientPhoneTag:
            clientPhone = ru.calbeto.packet2.PacketUtils.readString(payload);
            break;
        case driverNoteTag:
            driverNote = ru.calbeto.packet2.PacketUtils.readString(payload);
            break;
        case stopsTag:
            if (stops == null) stops = new Vector();
            // Each WeightedLabel and PlaceRecord is built directly from its raw payload.
            stops.add(new ru.calbeto.taxi.driver.app.WeightedLabel(payload));
            break;
        case placesTag:
            if (places == null) places = new Vector();
            places.add(new ru.calbeto.taxi.driver.app.PlaceRecord(payload));
            break;            
        default:
            super.parseField(fieldTag, payload);
        }
    }   
    
    /**
     * Reads the fields as they stand after parsing, so any tag that never arrived is passed as
     * null or false. The arguments follow the fields' declaration order, from paid through places.
     */
    public ru.calbeto.taxi.driver.app.ActiveDriver build() {
        return new ru.calbeto.taxi.driver.app.ActiveDriver(paid, title, 
                                              from, to, note3, 
                                              cash, card, urgent, 
                                              clientName, clientPhone, 
                                              driverNote, stops, places);
    }
}
