/*
 * Placeholder value of kind 5 with no label or data; encoding and display both return null, so
 * callers must skip it.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

public class NullValue extends TypedValue2 {
    public NullValue(int promptId) {
        super(promptId, (byte) 5, (String) null, (Object) null);
    }

    @Override
    public byte[] toBytes() {
        return null;
    }

    @Override
    public String toDisplayString(Context context) {
        return null;
    }
}
