/*
 * Label-only entry of kind 6 with no value; encoding and display both return null, so it carries
 * nothing to send or show.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

public class TextOnlyValue extends TypedValue2 {
    public TextOnlyValue(int promptId, String label) {
        super(promptId, (byte) 6, label, (Object) null);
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
