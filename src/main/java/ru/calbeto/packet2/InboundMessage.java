/*
 * Base for received packets; it passes the raw bytes to the Packet constructor and adds nothing of
 * its own.
 */
package ru.calbeto.packet2;

public class InboundMessage extends Packet {
  public InboundMessage(byte[] data) throws ProtocolException {
    super(data);
  }
}
