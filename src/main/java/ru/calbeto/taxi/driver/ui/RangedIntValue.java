/*
 * Integer setting of kind 7 whose encoded value is clamped to a minimum and a maximum.
 */
package ru.calbeto.taxi.driver.ui;

import ru.calbeto.packet2.PacketUtils;

public class RangedIntValue extends ObjectValue {
    public int maxValue;
    public int minValue;

    public RangedIntValue(int promptId, String label, Object value, int minValue, int maxValue) {
        super(promptId, (byte) 7, label, value);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public byte[] toBytes() {
        // The value must be an Integer here; e.g. with a range of 1 to 10, 15 is sent as 10 and -3
        // as 1.
        int value = ((Integer) this.value).intValue();
        if (value < this.minValue) {
            value = this.minValue;
        } else if (value > this.maxValue) {
            value = this.maxValue;
        }
        return PacketUtils.intField(0, value);
    }
}
