/*
 * Decodes inbound type 13 configuration. Every field is first offered to a lazily created
 * ServerPacket header, and only fields it declines are examined further: tag 0x19 gives the
 * version and anything else goes to the superclass.
 */
package ru.calbeto.taxi.driver.packet;

import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.taxi.driver.util.ByteUtils2;

public class ConfigPacket extends ru.calbeto.packet2.InboundMessage {
   public int version;

   public ru.calbeto.taxi.driver.app.taxometer.ServerPacket header;

   public ConfigPacket(byte[] data) throws ru.calbeto.packet2.ProtocolException {
      super(data);

      typeCode = 13; // 0x0D
   }

   @Override
   protected void parseField(int key, byte[] data) throws ru.calbeto.packet2.ProtocolException {
      if (header == null) {
         header = new ru.calbeto.taxi.driver.app.taxometer.ServerPacket();
      }

      if (!header.parse(data)) {
         // The tag is read from the field's own first two bytes, not from key.
         int field = ByteUtils2.readShort(data, 0);

         if (field != 0x19) {
            super.parseField(key, data);
         } else {
            version = PacketUtils.readInt(data);
         }
      }
   }
}
