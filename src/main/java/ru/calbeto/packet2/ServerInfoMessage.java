/*
 * Decodes a received notice of type 6 into a title, subtitle, size, priority, enabled flag and
 * signal id, one tag each from 0 to 6. Other tags go to the base parser, and the values are read
 * through getters.
 */
package ru.calbeto.packet2;

public class ServerInfoMessage extends InboundMessage implements ru.calbeto.net.packet.SignalPacket {
  /** Sound signal to play with the notice (tag 6); TaxiService.handle plays it. */
  int signalId;
  final byte tagTitle = 0;
  final byte tagWidth = 1;
  final byte tagHeight = 2;
  final byte tagSubtitle = 3;
  final byte tagPriority = 4;
  final byte tagEnabled = 5;
  String title;
  String subtitle;
  int width;
  int height;
  int priority;
  boolean enabled;

  public ServerInfoMessage(byte[] data) throws ProtocolException {
    super(data);
    typeCode = 6;
  }

  @Override
  protected void parseField(int num, byte[] data) throws ProtocolException {
    // The cases use literal tags that match the tag constants declared above.
    switch (num) {
      case 0:
        title = PacketUtils.readString(data);
        break;
      case 1:
        width = PacketUtils.readInt(data);
        break;
      case 2:
        height = PacketUtils.readInt(data);
        break;
      case 3:
        subtitle = PacketUtils.readString(data);
        break;
      case 4:
        priority = PacketUtils.readInt(data);
        break;
      case 5:
        // Any byte other than exactly 1 leaves enabled false.
        enabled = (PacketUtils.readByte(data) == 1);
        break;
      case 6:
        signalId = ru.calbeto.packet2.PacketUtils.readInt(data);
        break;
      default:
        super.parseField(num, data);
        break;
    }
  }

  public String getTitle() {
    return title;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public final int getPriority() {
    return priority;
  }

  public int getSignalId() {
    return signalId;
  }
}
