/*
 * Builds an outbound packet of type 59 from byte-array fields that are already encoded. They are
 * appended in order and null entries are skipped. A tag-4 int sequence field is added only when
 * the sequence is positive.
 */
package ru.calbeto.packet2;

import java.util.Enumeration;
import java.util.Vector;

public class RawPayloadMessage extends Packet {
  Vector chunks;
  int sequence;

  public RawPayloadMessage(int seqId, Vector data) {
    typeCode = 59;
    chunks = data;
    sequence = seqId;
  }

  @Override
  protected Vector buildParts() {
    Vector vector = super.buildParts();
    if (chunks != null) {
      for (Enumeration enumeration = chunks.elements(); enumeration.hasMoreElements(); ) {
        byte data[] = (byte[]) enumeration.nextElement();
        if (data != null) {
          vector.addElement(data);
        }
      }

    }
    if (sequence > 0) {
      vector.addElement(PacketUtils.intField(4, sequence));
    }
    return vector;
  }
}
