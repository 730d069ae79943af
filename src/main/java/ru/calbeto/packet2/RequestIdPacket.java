/*
 * Outbound packet of type 37 that always writes its request id as int field 0 after the base
 * header.
 */
package ru.calbeto.packet2;

import java.util.Vector;

public class RequestIdPacket extends Packet {
   int requestId;

   public RequestIdPacket(int id) {
      this.typeCode = 37;
      this.requestId = id;
   }

   @Override
   protected Vector buildParts() {
      Vector packetParts = super.buildParts();
      packetParts.addElement(PacketUtils.intField(0, this.requestId));
      return packetParts;
   }
}
