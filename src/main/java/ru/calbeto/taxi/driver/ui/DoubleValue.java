/*
 * Holds a numeric setting as a Double or a String and writes it as a 64-bit field under tag 3
 * carrying the double's raw bits; its display is the value's own text.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.taxi.driver.util.FormatUtils;

public class DoubleValue extends TypedValue2 {
    int precision;

    public DoubleValue(int promptId, byte kind, String label, int precision, Double value) {
        super(promptId, kind, label, value);
        this.precision = precision;
    }

    @Override
    public byte[] toBytes() {
        double value;
        // Null and empty strings both encode as 0.0, so a blank input still yields a field.
        if (this.value == null || ((this.value instanceof String) && FormatUtils.isEmptyString((String) this.value))) {
            value = 0.0d;
        } else if (this.value instanceof Double) {
            value = ((Double) this.value).doubleValue();
        } else {
            String str = (String) this.value;
            // A String is parsed as typed first, then retried twice with the decimal separator
            // swapped one way and then the other; e.g. "2,5" fails as typed, again with dots
            // turned to commas, and parses as 2.5 once commas become dots; a failure on the last
            // try propagates to the caller.
            try {
                value = Double.parseDouble(str);
            } catch (NumberFormatException e) {
                try {
                    value = Double.parseDouble(str.replace(".", ","));
                } catch (NumberFormatException e2) {
                    value = Double.parseDouble(str.replace(",", "."));
                }
            }
        }
        // doubleToLongBits keeps the exact bit pattern, so the receiver must rebuild the double
        // from the long rather than read the long as a number.
        return PacketUtils.longField(3, Double.doubleToLongBits(value));
    }

    @Override
    public String toDisplayString(Context context) {
        if (this.value == null) {
            return "";
        }
        return this.value.toString();
    }
}
