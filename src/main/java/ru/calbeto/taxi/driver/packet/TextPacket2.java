/*
 * Builds an outgoing type 63 packet that holds one text string as tag 0, placed after the
 * superclass parts.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Vector;

import ru.calbeto.packet2.PacketUtils;

public class TextPacket2 extends ru.calbeto.packet2.Packet {
   String	text7;

   public TextPacket2(String text7) {
      this.typeCode = 63;
      this.text7 = text7;
   }

   @Override
   protected Vector buildParts() {
      Vector parts = super.buildParts();
      byte[] data;

      data = PacketUtils.stringField((short) 0, text7);

      parts.addElement(data);

      return parts;
   }
}
