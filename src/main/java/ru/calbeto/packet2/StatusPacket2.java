/*
 * Parses through ServiceStatusMessage, then sets type code 20.
 */
package ru.calbeto.packet2;

public class StatusPacket2 extends ServiceStatusMessage {
   public StatusPacket2(byte[] data) throws ProtocolException {
      super(data);
      this.typeCode = 20;
   }
}
