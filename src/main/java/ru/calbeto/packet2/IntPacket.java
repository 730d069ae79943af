/*
 * Packet carrying one int in field 0: the int constructor builds an outbound packet, the byte
 * constructor parses one through Packet, and subclasses supply the type code.
 */
package ru.calbeto.packet2;

import java.util.Vector;

public class IntPacket extends Packet {
   final byte zeroTag = 0;
   public int value;

   protected IntPacket(int value) {
      this.value = value;
   }

   protected IntPacket(byte[] data) throws ProtocolException {
      super(data);
   }

   @Override
   protected void parseField(int tag, byte[] value) throws ProtocolException {
      switch(tag) {
      case 0:
         this.value = PacketUtils.readInt(value);
         break;
      default:
         super.parseField(tag, value);
      }

   }

   @Override
   protected Vector buildParts() {
      Vector item = super.buildParts();
      item.addElement(PacketUtils.intField(0, this.value));
      return item;
   }
}
