/*
 * Holds one cached resource: its type byte, flags, raw bytes, id and a lazily decoded Bitmap, all
 * filled in by ResourceStore.
 */
package ru.calbeto.taxi.driver.model;

import android.graphics.Bitmap;

public class ResourceEntry
{
    public ResourceEntry(byte type2, byte[] newData)
    {
        data=newData;
        this.type=type2;
    }
    public short id;
    public byte type;
    public byte flags=0;
    public byte[] data;
    public Bitmap bitmap;
}
