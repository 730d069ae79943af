/*
 * CommandPacket built only from a byte code, keeping type 58.
 */
package ru.calbeto.packet2;

public class SimpleCommandPacket extends CommandPacket {
   public SimpleCommandPacket(byte code, int operationCode) {
      super(code, operationCode);
   }
}
