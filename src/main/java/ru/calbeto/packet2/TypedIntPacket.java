/*
 * Outbound IntPacket of type 48 that writes its value as field 0.
 */
package ru.calbeto.packet2;

public class TypedIntPacket extends IntPacket {
   public TypedIntPacket(int value) {
      super(value);
      this.typeCode = 48;
   }
}
