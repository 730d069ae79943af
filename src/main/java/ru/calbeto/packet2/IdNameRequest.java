/*
 * Builds an outbound packet of type 67 that carries the id as a tag-0 short field. The name is
 * added as a tag-1 string field only when it is not empty.
 */
package ru.calbeto.packet2;

import java.util.Vector;

import ru.calbeto.taxi.driver.util.FormatUtils;

public class IdNameRequest extends Packet {
  final byte idTag = 0;
  final byte nameTag = 1;
  String itemName;
  int itemId;

  public IdNameRequest(int id, String name) {
    super();
    typeCode = 67;
    itemId = id;
    itemName = name;
  }

  @Override
  protected Vector buildParts() {
    Vector vector = super.buildParts();
    vector.addElement(PacketUtils.shortField(idTag, itemId));
    if (!FormatUtils.isEmptyString(itemName)) {
      vector.addElement(PacketUtils.stringField(nameTag, itemName));
    }
    return vector;
  }
}
