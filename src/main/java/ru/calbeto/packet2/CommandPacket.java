/*
 * Outbound command packet of type 58: buildParts adds the command byte as field 0 and, only when
 * positive, the operation code as field 1 after Packet's header, and describe adds both values to
 * the base summary.
 */
package ru.calbeto.packet2;

import java.util.Vector;

public class CommandPacket extends Packet {
   final byte defaultFlag = 0;
   final byte altFlag = 1;
   byte command;
   int operationCode;

   public CommandPacket(byte code, int operationCode) {
      this.typeCode = 58;
      this.command = code;
      this.operationCode = operationCode;
   }

   public CommandPacket(int command, int operationCode) {
      // byteValue keeps only the low eight bits, so a command of 300 becomes 44.
      this(Integer.valueOf(command).byteValue(), operationCode);
   }

   @Override
   protected Vector buildParts() {
      Vector packetParts = super.buildParts();
      packetParts.addElement(PacketUtils.byteField(0, this.command));
      if (this.operationCode > 0) {
         packetParts.addElement(PacketUtils.intField(1, this.operationCode));
      }

      return packetParts;
   }

   @Override
   public String describe() {
      return String.format("%s; команда: %d; код операции: %d", super.describe(), this.command, this.operationCode);
   }
}
