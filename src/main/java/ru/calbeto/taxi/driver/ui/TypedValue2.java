/*
 * Base for prompt values holding an id, a kind code, a label and a mutable value; subclasses
 * decide how the value is encoded into bytes and shown as text.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

public abstract class TypedValue2 {
    int id;
    String label;
    byte kind;
    Object value;

    public TypedValue2(int id, byte kind, String label, Object value) {
        this.id = id;
        this.kind = kind;
        this.label = label;
        this.value = value;
    }

    public int getId() {
        return this.id;
    }

    public abstract String toDisplayString(Context context);

    /**
     * Subclasses cast value to their own expected type, so storing a value of another type can
     * fail later when it is encoded.
     */
    public void setValue(Object value) {
        this.value = value;
    }

    public abstract byte[] toBytes();

    public byte getKind() {
        return this.kind;
    }

    public Object getValue() {
        return this.value;
    }

    public String getLabel() {
        return this.label;
    }
}
