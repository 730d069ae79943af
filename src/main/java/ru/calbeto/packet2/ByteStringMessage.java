/*
 * Builds an outbound packet of type 39 that adds a byte field under tag 0 and a string field under
 * tag 1 after the base parts.
 */
package ru.calbeto.packet2;

import java.util.Vector;

public class ByteStringMessage extends Packet {
  byte byteTag = 0;
  byte stringTag = 1;
  byte byteValue;
  String stringValue;

  public ByteStringMessage(byte b, String s) {
    typeCode = 39;
    byteValue = b;
    stringValue = s;
  }

  @Override
  protected Vector buildParts() {
    Vector vector = super.buildParts();
    vector.addElement(PacketUtils.byteField(byteTag, byteValue));
    vector.addElement(PacketUtils.stringField(stringTag, stringValue));
    return vector;
  }
}
