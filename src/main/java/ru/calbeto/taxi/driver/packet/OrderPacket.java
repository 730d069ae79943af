/*
 * Decodes a type-99 packet into an order's client, payment flag, comment, status, address, phone,
 * urgency and a list of PlaceInfo items. parseField sets one field per tag, builds a new PlaceInfo
 * from each tag-3 payload and passes unknown tags to the superclass. build() then hands every
 * parsed value to a Message2 constructor. Tags that never arrived reach Message2 as null, false or
 * 0, and items is null when no tag 3 came.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Vector;

public class OrderPacket extends ru.calbeto.packet2.InboundMessage {
    public String client;
    public boolean paid;
    public String comment;
    /**
     * items is created on the first tag 3 and grows by one PlaceInfo per tag-3 field, in arrival
     * order.
     */
    Vector items;
    int status;
    public String address;
    public String phone;
    public boolean urgent;

    final short clientTag = 0;
    final short paidTag = 1;
    final short commentTag = 2;
    final short itemsTag = 3;
    final short statusTag = 4;
    final short addressTag = 5;
    final short phoneTag = 6;
    final short urgentTag = 7;

    public OrderPacket(byte[] initialData) throws ru.calbeto.packet2.ProtocolException {
        super(initialData);
        typeCode = 99;
    }
    
    protected void parseField(int fieldTag, byte[] payload) throws ru.calbeto.packet2.ProtocolException {
        switch (fieldTag) {
        case clientTag:
            client = ru.calbeto.packet2.PacketUtils.readString(payload);
            break;
        case paidTag:
            // paid stores the opposite of the wire boolean: true on tag 1 gives paid false, and a
            // missing tag 1 also leaves paid false.
            paid = !ru.calbeto.packet2.PacketUtils.readBoolean(payload);            
            break;
        case commentTag:
            comment = ru.calbeto.packet2.PacketUtils.readString(payload);
            break;
        case itemsTag:
            if (items == null) items = new Vector();
            items.add(new ru.calbeto.taxi.driver.app.PlaceInfo(payload));            
            break;
        case statusTag:
            status = ru.calbeto.packet2.PacketUtils.readInt(payload);
            break;
        case addressTag:
            address = ru.calbeto.packet2.PacketUtils.readString(payload);
            break;
        case phoneTag:
            phone = ru.calbeto.packet2.PacketUtils.readString(payload);
            break;
        case urgentTag:
            urgent = ru.calbeto.packet2.PacketUtils.readBoolean(payload);
            break;
        default:
            super.parseField(fieldTag, payload);
        }
    }    
    
    /**
     * This reads the fields as they stand. The argument order (items first, urgent last) differs
     * from the order in which the fields are declared.
     */
    public ru.calbeto.taxi.driver.app.taxometer.Message2 build() {
        return new ru.calbeto.taxi.driver.app.taxometer.Message2(items, client, paid, comment, status, address, phone, urgent);
    }
}
