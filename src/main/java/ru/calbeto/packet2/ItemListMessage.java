/*
 * Decodes a received list packet of type 60. Tag 0 fields become order entries, tag 3 fields
 * become list items, and tags 1 and 2 set the packet type and a limit. After parsing, linkItems
 * pairs list items with entries whose title matches, so it should be called only once all fields
 * have been read.
 */
package ru.calbeto.packet2;

import java.util.Iterator;
import java.util.Vector;

import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.ui.OrderInfo;
import ru.calbeto.taxi.driver.ui.PacketItem;
import ru.calbeto.taxi.driver.util.ByteUtils2;
import ru.calbeto.taxi.driver.util.FormatUtils;

public class ItemListMessage extends InboundMessage {
  public int limit;
  Vector entries;
  Vector itemList;

  public ItemListMessage(byte[] data) throws ProtocolException {
    super(data);
    typeCode = 60;
  }

  @Override
  protected void parseField(int num, byte[] data) throws ProtocolException {
    // This runs on the first field of any tag, so entries is never null when itemList is set, and
    // linkItems relies on that.
    if (entries == null) {
      entries = new Vector();
    }
    switch (num) {
      case 0:
        entries.addElement(parseEntry(data));
        break;
      case 1:
        packetType = PacketUtils.readByte(data);
        break;
      case 2:
        limit = PacketUtils.readInt(data);
        break;
      case 3:
        if (itemList == null) {
          itemList = new Vector();
        }

        ListItem ordersListItem = PacketItem.parse(data);
        if (ordersListItem != null) {
          itemList.add(ordersListItem);
        }
        break;
      default:
        super.parseField(num, data);
    }
  }

  /**
   * The first payload byte, right after the 4-byte field header, becomes the priority, and the
   * order record starts at offset 5.
   */
  OrderInfo parseEntry(byte[] data) {
    byte j = ByteUtils2.byteAt(data, 4);
    OrderInfo info = OrderInfo.parseAt(data, 5);
    info.priority = j;
    return info;
  }

  public Vector getEntries() {
    if (entries == null)
      entries = new Vector();
    return entries;
  }

  public Vector getItemList() {
    return itemList;
  }

  // Attaches each list item to the entry with the same title and removes it from the list.
  public void linkItems() {
    if (itemList != null && itemList.size() > 0) {
      // The loop walks backwards so that removing the current item does not shift the items still
      // to be visited. Items with a blank name, or with no matching title, stay in the list. If
      // several items match one entry, the one with the lowest index is visited last and wins.
      for (int i = itemList.size() - 1; i >= 0; i--) {
        ListItem detail = (ListItem) itemList.elementAt(i);
        if (FormatUtils.isBlankString(detail.getName2())) continue;
        for (Iterator it = entries.iterator(); it.hasNext();) {
          OrderInfo order = (OrderInfo) it.next();
          if (FormatUtils.isBlankString(order.title) || !order.title.equalsIgnoreCase(detail.getName2())) continue;
          itemList.removeElementAt(i);
          order.item = detail;
          break;
        }
      }
    }
  }

}
