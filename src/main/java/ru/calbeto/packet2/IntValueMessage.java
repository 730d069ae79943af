/*
 * Received message of type 2 that reads one value from tag 0 as a byte and passes every other tag
 * to the base parser.
 */
package ru.calbeto.packet2;

public class IntValueMessage extends InboundMessage {
  int value;

  public IntValueMessage(byte[] data) throws ProtocolException {
    super(data);
    typeCode = 2;
  }

  @Override
  protected void parseField(int num, byte[] data) throws ProtocolException {
    switch (num) {
      case 0:
        value = PacketUtils.readByte(data);
        break;
      default:
        super.parseField(num, data);
        break;
    }
  }

  public final int getValue() {
    return value;
  }
}
