/*
 * Decodes the inbound type 30 profile: tag 1 gives tariffId, tag 2 zoneId, and tags 3 and 4 the
 * title and description. All other tags go to the superclass, and absent fields keep 0 or null.
 */
package ru.calbeto.taxi.driver.packet;

import ru.calbeto.packet2.PacketUtils;

public class ProfilePacket2 extends ru.calbeto.packet2.InboundMessage {
   final short	keyTariff		= 1;
   final short	keyZone			= 2;
   final short	keyTitle		= 3;
   final short	keyDescription	= 4;

   public String	        title;
   public String	        description;
   public int 		        tariffId;
   public int 		        zoneId;

   public ProfilePacket2(byte[] data) throws ru.calbeto.packet2.ProtocolException {
      super(data);

      typeCode = 30;
   }

   @Override
   protected void parseField(int key, byte[] data) throws ru.calbeto.packet2.ProtocolException {
      switch (key) {
         case keyTariff:
            tariffId = PacketUtils.readInt(data);
            break;

         case keyZone:
            // readByte yields a byte, so raw values from 128 to 255 are stored sign-extended as
            // negatives.
            zoneId = PacketUtils.readByte(data);
            break;

         case keyTitle:
            title = PacketUtils.readString(data);
            break;

         case keyDescription:
            description = PacketUtils.readString(data);
            break;

         default:
            super.parseField(key, data);
      }
   }
}
