/*
 * Outgoing packet of type 65 that carries a list of strings, an int value and a flag byte, written
 * by buildParts as tagged fields.
 */
package ru.calbeto.packet2;

import java.util.Enumeration;
import java.util.Vector;

import ru.calbeto.taxi.driver.util.FormatUtils;

public class StringListPacket extends Packet {
    int value;

    Vector strings;

    byte flag;

    byte stringTag;
    byte intTag;
    byte byteTag;

    public StringListPacket(int value, String items[], byte flag) {
        stringTag = 0;
        intTag = 1;
        byteTag = 2;
        typeCode = 65;
        // A null array, or one holding only an empty string, sends no string fields; an empty
        // array gives an empty list with the same effect.
        if (null == items || items.length == 1 && FormatUtils.isEmptyString(items[0])) {
            strings = null;
        } else {
            Vector v = new Vector();
            for (int i = 0, len = items.length; i < len; i++) {
                v.add(items[i]);
            }
            strings = v;
        }

        this.value = value;
        this.flag = flag;
    }

    @Override
    protected Vector buildParts() {
        // Order is the base parts, then one tag-0 string field per item, then value as a tag-1
        // short field and flag as a tag-2 byte field; items {"a","b"} yield two string fields
        // before the short.
        Vector v = super.buildParts();
        if (strings != null) {
            Enumeration e = strings.elements();
            while (e.hasMoreElements()) {
                v.addElement(PacketUtils.stringField(stringTag, (String) e.nextElement()));
            }
        }
        v.addElement(PacketUtils.shortField(intTag, value));
        v.addElement(PacketUtils.byteField(byteTag, flag));

        return v;
    }

}
