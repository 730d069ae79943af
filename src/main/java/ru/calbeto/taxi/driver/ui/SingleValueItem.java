/*
 * Typed value carrying a single String that is shown as is and written unchanged as string field
 * 2; number is an extra int stored alongside it.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

import ru.calbeto.packet2.PacketUtils;

public class SingleValueItem extends TypedValue2
{
    public int number;

    public SingleValueItem(int typeId, byte dataType, String text, int number, Object value)
    {
        super(typeId, dataType, text, value);
        this.number = number;
    }

    @Override
    public String toDisplayString(Context context)
    {
        // value is cast to String, so any other type throws ClassCastException.
        return (String) value;
    }

    @Override
    public byte[] toBytes()
    {
        return PacketUtils.stringField(2, (String) value);
    }
}
