/*
 * Assembles the parts of a type-43 packet from a vector of strings. Each string is appended after
 * the base parts as its own string field, all under the same tag 0, in vector order.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Enumeration;
import java.util.Vector;

public class BulkTextRequest extends ru.calbeto.packet2.Packet {
    protected final byte kind = 0;
    Vector texts;

    public BulkTextRequest(Vector texts) {
        typeCode = 43;
        this.texts = texts;
    }
    
    protected Vector buildParts() {
        Vector list = super.buildParts();
        // A null vector yields only the base parts, and any element that is not a String throws
        // ClassCastException at the cast.
        if (texts != null) {
            for (Enumeration e = texts.elements(); e.hasMoreElements();) {
                String text = (String)e.nextElement();
                list.add(ru.calbeto.packet2.PacketUtils.stringField(kind, text));
            }
        }
        return list;
    }
}
