/*
 * Builds an outgoing type 'J' notification with three fields in fixed order: the code byte as tag
 * 0, the text as tag 1 and the value byte as tag 2, all after the superclass parts.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Vector;

import ru.calbeto.packet2.PacketUtils;

public class NotifyPacket extends ru.calbeto.packet2.Packet {
   byte		code;

   String	text8;

   byte				value;

   private final byte	typeCode2	= 0;

   private final byte		    typeText	= 1;

   private final byte		    typeValue	= 2;

   /**
    * Only stores the values; nothing is encoded until buildParts runs.
    */
   public NotifyPacket(byte code, String text8, byte value) {
      this.typeCode = 'J';
      this.code = code;
      this.text8 = text8;
      this.value = value;
   }

   @Override
   protected Vector buildParts() {
      Vector parts = super.buildParts();
      byte[] data;

      data = PacketUtils.byteField(typeCode2, code);

      parts.addElement(data);

      data = PacketUtils.stringField(typeText, text8);

      parts.addElement(data);

      data = PacketUtils.byteField(typeValue, value);

      parts.addElement(data);

      return parts;
   }
}
