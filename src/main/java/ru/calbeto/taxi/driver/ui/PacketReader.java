/*
 * Decodes a tagged packet into a name, a priority and a description, walking sub-packets from
 * offset 4 and dispatching on each one's leading short tag.
 */
package ru.calbeto.taxi.driver.ui;

import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.taxi.driver.util.ByteUtils2;

public final class PacketReader {
    String description;
    final short descriptionTag = 3;
    String name;
    final short nameTag = 1;
    int priority;
    final short priorityTag = 2;

    public PacketReader(byte[] result) {
        int offset = 4;
        byte[] subResult = PacketUtils.readPacketAt(result, offset);
        // The offset advances by each sub-packet's length until none is found or the data ends.
        while (subResult != null && offset < result.length) {
            readField(ByteUtils2.readShort(subResult, 0), subResult);
            offset += subResult.length;
            subResult = PacketUtils.readPacketAt(result, offset);
        }
    }

    public String getName() {
        return this.name;
    }

    protected void readField(int fieldIndex, byte[] data) {
        // Tag 1 is the name, 2 the priority and 3 the description; other tags are ignored without
        // logging, and a repeated tag keeps its last value.
        switch (fieldIndex) {
            case 1:
                this.name = PacketUtils.readString(data);
                return;
            case 2:
                this.priority = PacketUtils.readInt(data);
                return;
            case 3:
                this.description = PacketUtils.readString(data);
                return;
            default:
                return;
        }
    }

    public int getPriority() {
        return this.priority;
    }

    public String getDescription() {
        return this.description;
    }
}
