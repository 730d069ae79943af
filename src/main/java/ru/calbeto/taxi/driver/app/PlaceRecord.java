/*
 * Parses a record with a title, type code, sort order and comment from a byte packet, reading
 * fields in sequence and assigning each by the id in its first two bytes.
 */
package ru.calbeto.taxi.driver.app;

import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.taxi.driver.util.ByteUtils2;

public final class PlaceRecord {
    public int sortOrder;
    public String title;
    public String comment;
    public int typeCode;

    public PlaceRecord(byte[] data) {
        // fields follow a 4-byte header
        int offset = 4;
        // Stops when readPacketAt returns null or offset reaches the end of the data; a repeated
        // id overwrites the earlier value.
        while (true) {
            byte[] field = PacketUtils.readPacketAt(data, offset);
            if (field == null || offset >= data.length) {
                return;
            }
            this.applyField(ByteUtils2.readShort(field, 0), field);
            offset += field.length;
        }
    }

    private void applyField(int fieldId, byte[] field) {
        // Ids other than 0 to 3 are ignored; fields that never arrive keep null or 0.
        switch(fieldId) {
            case 0:
                this.title = PacketUtils.readString(field);
                break;
            case 1:
                this.typeCode = PacketUtils.readInt(field);
                break;
            case 2:
                this.sortOrder = PacketUtils.readInt(field);
                break;
            case 3:
                this.comment = PacketUtils.readString(field);
        }

    }
}
