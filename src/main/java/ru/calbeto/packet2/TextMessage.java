/*
 * Builds an outbound packet of type 82 that requires authentication and carries one string under
 * tag 0.
 */
package ru.calbeto.packet2;

import java.util.Vector;

public class TextMessage extends Packet {
  final byte tag = 0;
  String text3;

  public TextMessage(String text2) {
    typeCode = 82;
    text3 = text2;
    authRequired = true;
  }

  @Override
  protected Vector buildParts() {
    Vector vector = super.buildParts();
    vector.addElement(PacketUtils.stringField(0, text3));
    return vector;
  }
}
