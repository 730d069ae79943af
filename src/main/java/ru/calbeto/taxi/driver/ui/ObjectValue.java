/*
 * Encodes an Integer, Double or numeric String according to its kind: kind 0 becomes an int field
 * under tag 0, kind 1 a long field under tag 1 holding the double's raw bits. The display is the
 * value's text, or empty for null.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.taxi.driver.util.FormatUtils;

public class ObjectValue extends TypedValue2 {
    public ObjectValue(int promptId, byte kind, String label, Object value) {
        super(promptId, kind, label, value);
    }

    @Override
    public byte[] toBytes() {
        int value;
        // Blank input encodes as zero for kinds 0 and 1; for any other kind it falls through and
        // the method ends with null.
        if (this.value == null || ((this.value instanceof String) && FormatUtils.isEmptyString((String) this.value))) {
            if (this.kind == 0) {
                return PacketUtils.intField(0, 0);
            }
            if (this.kind == 1) {
                return PacketUtils.longField(1, Double.doubleToLongBits(0.0d));
            }
        }
        if (this.value instanceof String) {
            if (this.kind == 0) {
                // Unparsable text becomes 0 instead of failing; e.g. "12a" encodes as 0, and a bad
                // double string likewise encodes as 0.0.
                try {
                    value = Integer.parseInt((String) this.value);
                } catch (NumberFormatException e) {
                    value = 0;
                }
                return PacketUtils.intField(0, value);
            }
            if (this.kind == 1) {
                double value2 = 0.0d;
                try {
                    value2 = Double.parseDouble((String) this.value);
                } catch (NumberFormatException e2) {
                }
                return PacketUtils.longField(1, Double.doubleToLongBits(value2));
            }
        } else if (this.kind == 0) {
            return PacketUtils.intField(0, ((Integer) this.value).intValue());
        } else {
            if (this.kind == 1) {
                return PacketUtils.longField(1, Double.doubleToLongBits(((Double) this.value).doubleValue()));
            }
        }
        return null;
    }

    @Override
    public String toDisplayString(Context context) {
        if (this.value == null) {
            return "";
        }
        return this.value.toString();
    }
}
