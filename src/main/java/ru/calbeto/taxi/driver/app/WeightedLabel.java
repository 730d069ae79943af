/*
 * Parses a text label and a double weight from a byte packet, field by field, using the id in each
 * field's first two bytes.
 */
package ru.calbeto.taxi.driver.app;

import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.taxi.driver.util.ByteUtils2;

public final class WeightedLabel {
    public String text;
    public double weight;

    public WeightedLabel(byte[] data) {
        // fields follow a 4-byte header
        int offset = 4;
        // Ends at a null field or when offset reaches the end of data; ids other than 0 and 1 are
        // ignored.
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
        switch(fieldId) {
            case 0:
                this.text = PacketUtils.readString(field);
                break;
            case 1:
                this.weight = PacketUtils.readDouble(field);
        }

    }
}
