/*
 * Boolean setting of kind 4, encoded as a one-byte field under tag 5 holding 1 or 0, and shown as
 * one of two stored strings.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.taxi.driver.model.ResourceStore;

public class BooleanValue extends TypedValue2 {
    public BooleanValue(int promptId, String label, boolean value) {
        super(promptId, (byte) 4, label, Boolean.valueOf(value));
    }

    @Override
    public byte[] toBytes() {
        return PacketUtils.byteField(5, ((Boolean) this.value).booleanValue() ? (byte) 1 : (byte) 0);
    }

    @Override
    public String toDisplayString(Context context) {
        // String 190 is used for true and 191 for false, fetched through ResourceStore.
        return ResourceStore.getString(context, ((Boolean) this.value).booleanValue() ? (short) 190 : (short) 191);
    }
}
