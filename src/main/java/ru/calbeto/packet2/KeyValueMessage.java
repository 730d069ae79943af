/*
 * Builds an outbound packet of type 16 from a list of command and text pairs. The command-only
 * constructor also sets authRequired and adds one pair with empty text.
 */
package ru.calbeto.packet2;

import java.util.Enumeration;
import java.util.Vector;

import ru.calbeto.taxi.driver.util.CommandData;
import ru.calbeto.taxi.driver.util.FormatUtils;

public class KeyValueMessage extends Packet {
  Vector pairs = new Vector();

  public KeyValueMessage() {
    typeCode = 16;
  }

  public KeyValueMessage(int command) {
    typeCode = 16;
    authRequired = true;
    addPair(command, "");
  }

  public final void addPair(int i, String s) {
    pairs.addElement(new CommandData(i, s));
  }

  @Override
  protected Vector buildParts() {
    Vector vector = super.buildParts();
    for (Enumeration enumeration = pairs.elements(); enumeration.hasMoreElements();) {
      CommandData commandData = (CommandData) enumeration.nextElement();
      byte data[];
      // A pair with text is framed by hand: tag 1, then a length that covers the 2-byte command
      // plus the string, then the command, then the string. For 3 string bytes the length is 5. A
      // pair without text is sent as a tag-0 short field only.
      if (!FormatUtils.isEmptyString(commandData.text)) {
        byte stringBytes[] = PacketUtils.stringToBytes(commandData.text);
        data = PacketUtils.concatAll(new byte[][]{
            PacketUtils.shortToBytes(1),
            PacketUtils.shortToBytes(stringBytes.length + 2),
            PacketUtils.shortToBytes(commandData.command), stringBytes});
      } else {
        data = PacketUtils.shortField(0, commandData.command);
      }
      vector.addElement(data);
    }

    return vector;
  }
}
