/*
 * Decodes a type-56 packet into a title (tag 0), an id (tag 4) and a map of the strings from tags
 * 1, 2 and 3. Every other tag is handed to the superclass.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.HashMap;

public final class MapPacket extends ru.calbeto.packet2.InboundMessage
    implements ru.calbeto.packet2.WidePacket {
    /** Message id (tag 4). */
    public int id;
    public String title;
    public HashMap values;

    public MapPacket(byte[] initialData) throws ru.calbeto.packet2.ProtocolException {
        super(initialData);
        typeCode = 56;
    }

    protected void parseField(int fieldTag, byte[] payload) throws ru.calbeto.packet2.ProtocolException {
        // The map is created on the first parseField call whatever the tag, so it stays null only
        // when no field at all was parsed. Its keys are the Integer objects 1, 2 and 3, autoboxed
        // from the tag numbers, so a tag-2 string is fetched with values.get(2).
        if (values == null) values = new HashMap();
        switch (fieldTag) {
            case 0:
                title = ru.calbeto.packet2.PacketUtils.readString(payload);
                break;

            case 2:
                values.put(2, ru.calbeto.packet2.PacketUtils.readString(payload));
                break;

            case 1:
                values.put(1, ru.calbeto.packet2.PacketUtils.readString(payload));
                break;

            case 3:
                values.put(3, ru.calbeto.packet2.PacketUtils.readString(payload));
                break;

            case 4:
                id = ru.calbeto.packet2.PacketUtils.readInt(payload);
                break;

            default:
                super.parseField(fieldTag, payload);             
                return;
        }
    }
}
