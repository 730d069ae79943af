/*
 * Decodes the inbound type 'P' server info: tags 1 and 3 are read as ints into cost and status,
 * and tag 2 as the name string. Anything else is passed to the superclass parser, and fields
 * without a matching tag keep 0 or null.
 */
package ru.calbeto.taxi.driver.packet;

import ru.calbeto.packet2.PacketUtils;

public class ServerInfoPacket extends ru.calbeto.packet2.InboundMessage {
   public int cost;

   public String name;

   public int status;

   /**
    * The tag numbers are constant expressions, which lets them serve as switch case labels.
    */
   protected final byte costTag	   = 1;

   protected final byte nameTag	    = 2;

   protected final byte statusTag	= 3;

   public ServerInfoPacket(byte[] data) throws ru.calbeto.packet2.ProtocolException {
      super(data);

      typeCode = 'P';
   }

   @Override
   protected void parseField(int key, byte[] data) throws ru.calbeto.packet2.ProtocolException {
      switch (key) {
         case costTag:
            cost = PacketUtils.readInt(data);
            break;

         case nameTag:
            name = PacketUtils.readString(data);
            break;

         case statusTag:
            status = PacketUtils.readInt(data);
            break;

         default:
            super.parseField(key, data);
      }
   }
}
