/*
 * Decodes an inbound type 'I' response: tag 0 is the message text, tag 1 the status byte, and
 * other tags go to the superclass. The getters return whatever was parsed, or null and 0 when a
 * tag was missing.
 */
package ru.calbeto.taxi.driver.packet;

import ru.calbeto.packet2.PacketUtils;

public class ResponsePacket extends ru.calbeto.packet2.InboundMessage {
   String	       message;
   byte	           status;
   private final byte	typeMessage	= 0;

   private final byte	typeStatus	= 1;

   public ResponsePacket(byte[] data) throws ru.calbeto.packet2.ProtocolException {
      super(data);

      // typeCode is assigned only after super(data) returns.
      typeCode = 'I';
   }

   @Override
   protected void parseField(int key, byte[] data) throws ru.calbeto.packet2.ProtocolException {
      switch (key) {
         case typeMessage:
            message = PacketUtils.readString(data);
            break;

         case typeStatus:
            status = PacketUtils.readByte(data);
            break;

         default:
            super.parseField(key, data);
      }
   }

   public final byte getStatus() {
      return status;
   }

   public final String getMessage() {
      return message;
   }

}
