/*
 * Decodes an inbound type 'F' packet that carries an action's outcome. Tag 0 becomes the result
 * byte, tag 1 the reason text, and any other tag goes to the superclass parser.
 */
package ru.calbeto.taxi.driver.packet;

import ru.calbeto.packet2.PacketUtils;

public class ActionResultPacket extends ru.calbeto.packet2.InboundMessage {
   byte           result;
   String	      reason;
   final byte	    typeResult	    = 0;
   final byte		typeReason	= 1;

   public ActionResultPacket(byte[] data) throws ru.calbeto.packet2.ProtocolException {
      super(data);

      typeCode = 'F';
   }

   @Override
   protected void parseField(int key, byte[] data) throws ru.calbeto.packet2.ProtocolException {
      switch (key) {
         case typeResult:
            result = PacketUtils.readByte(data);
            break;

         case typeReason:
            reason = PacketUtils.readString(data);
            break;

         // Tags other than 0 and 1 are passed up to InboundMessage.parseField unchanged.
         default:
            super.parseField(key, data);
      }
   }

   public final byte getResult() {
      return result;
   }
}
