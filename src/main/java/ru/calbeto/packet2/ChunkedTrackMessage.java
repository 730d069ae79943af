/*
 * Builds an outbound packet of type 33 from fixed int and byte fields for a track point, followed
 * by the payload. The payload is split into repeated tag-6 byte fields so that no single field
 * goes over the chunk limit.
 */
package ru.calbeto.packet2;

import java.util.Vector;

public class ChunkedTrackMessage extends Packet implements WidePacket {
  int routeId;
  int segmentId;
  int pointIndex;
  int speed;
  int heading;
  byte accuracy;
  byte payload[];
  int timestamp3;

  public ChunkedTrackMessage(int rId, int sId, int pId, int sp, int heading2,
                             byte acc, int timestamp2, byte data[]) {
    typeCode = 33;
    routeId = rId;
    segmentId = sId;
    pointIndex = pId;
    speed = sp;
    heading = heading2;
    accuracy = acc;
    payload = data;
    timestamp3 = timestamp2;
  }

  @Override
  protected Vector buildParts() {
    Vector vector = super.buildParts();
    vector.add(PacketUtils.intField(0, routeId));
    vector.add(PacketUtils.intField(1, segmentId));
    vector.add(PacketUtils.intField(2, pointIndex));
    vector.add(PacketUtils.intField(3, speed));
    vector.add(PacketUtils.intField(4, heading));
    vector.add(PacketUtils.byteField(5, accuracy));
    vector.add(PacketUtils.intField(7, timestamp3));
    // The payload is split into chunks of at most maxChunkSize bytes.
    int i;
    // The loop runs only while more than a full chunk remains, so the last piece is always written
    // after it, whether it is full-sized, partial or empty. With a limit of 100, 250 bytes give
    // 100, 100 and 50, and 200 bytes give 100 and 100. The payload must not be null because its
    // length is read.
    for (i = 0; payload.length > i + PacketLimits.maxChunkSize;
         i += PacketLimits.maxChunkSize) {
      byte data[] = new byte[PacketLimits.maxChunkSize];
      System.arraycopy(payload, i, data, 0, PacketLimits.maxChunkSize);
      vector.addElement(PacketUtils.bytesField(6, data));
    }

    byte data[] = new byte[payload.length - i];
    System.arraycopy(payload, i, data, 0, payload.length - i);
    vector.addElement(PacketUtils.bytesField(6, data));
    return vector;
  }
}
