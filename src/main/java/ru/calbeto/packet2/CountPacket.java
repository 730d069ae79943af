/*
 * Inbound packet of type 86 that reads an int count from field 0 and passes every other tag to the
 * parent parser.
 */
package ru.calbeto.packet2;

public class CountPacket extends InboundMessage {
   public int count;

   public CountPacket(byte[] data) throws ProtocolException {
      super(data);
      this.typeCode = 86;
   }

   @Override
   protected void parseField(int tag, byte[] value) throws ProtocolException {
      switch(tag) {
      case 0:
         this.count = PacketUtils.readInt(value);
         break;
      default:
         super.parseField(tag, value);
      }

   }
}
