/*
 * Decodes a large received status packet of type 64 into many public fields and several growing
 * collections. Scalar tags overwrite their field, while list-like tags (zones, tags, labels,
 * messages, attachments, raw bytes) grow with every repeated field. Order, location, flag and
 * named-location fields all go through addItem, which keeps items and itemSources as parallel
 * lists. Tag 0x17 then edits items already added and tag 0x11 freezes their positions, so the
 * order in which fields arrive changes the result.
 */
package ru.calbeto.packet2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.taxi.driver.ui.DetailItem;
import ru.calbeto.taxi.driver.ui.FlagInfo;
import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.ui.ListItem2;
import ru.calbeto.taxi.driver.ui.LocationInfo;
import ru.calbeto.taxi.driver.ui.NamedLocationInfo;
import ru.calbeto.taxi.driver.ui.OrderInfo;
import ru.calbeto.taxi.driver.ui.PacketItem;
import ru.calbeto.taxi.driver.util.ByteUtils;
import ru.calbeto.taxi.driver.util.ByteUtils2;
import ru.calbeto.taxi.driver.util.FormatUtils;

public class ServiceStatusMessage extends InboundMessage {
  /** Offer/message screen fields of types 20 and 64 (tags 0x1a-0x2a; attachments repeat). */
  public int dialogId;
  public String message;
  public String subtitle;
  public String orderId;
  public String address;
  public String destination;
  public double price;
  public long orderTime;
  public String clientName;
  public String clientPhone;
  public long startTime;
  public long endTime;
  public String comment;
  public String tariff;
  public String options;
  public int flags;
  public Vector attachments;
  public boolean paused;
  public boolean active;
  public boolean enabled;
  public boolean notifyPending;
  public int errorCode;
  public Vector messages;
  public String name;
  public String title;
  public Vector tags;
  public Vector zones;
  public short priority;
  public int limit;
  public int timeout;
  public byte mode;
  public int version;
  public Vector items;
  public Vector itemSources;
  public short rate;
  public int counter = 0;
  public int count;
  public Hashtable labels;
  final byte kindFirst;
  final byte kindSecond;
  /**
   * Set by tag 0x11; while it is true, applyUpdate ignores position changes.
   */
  boolean routeActive = false;
  byte kind;
  /**
   * Collects single bytes from tag 0x0a fields as boxed Byte objects.
   */
  Vector rawBytes;

  public ServiceStatusMessage(byte[] data) throws ProtocolException {
    super(data);
    kindFirst = 1;
    kindSecond = 2;
    typeCode = 64;
  }

  // Items with a score are inserted before the first item whose order is not lower.
  void addItem(OrderInfo info, boolean insert) {
    int i;
    if (items == null)
      items = new Vector();
    if (itemSources == null)
      itemSources = new Vector();
    if (insert && info.score != 0) {
      for (i = 0; i < items.size(); i++)
        if (((ListItem2) items.elementAt(i)).getOrder() >= info.score) {
          items.insertElementAt(info.toOrder(), i);
          itemSources.insertElementAt(info, i);
          return;
        }

    }
    items.addElement(info.toOrder());
    itemSources.addElement(info);
    return;
  }

  @Override
  protected void parseField(int num, byte data[]) throws ProtocolException {
    switch (num) {
      case 0: {
        active = PacketUtils.readBoolean(data);
        break;
      }
      case 1: {
        name = PacketUtils.readString(data);
        break;
      }
      case 2: {
        if (zones == null) {
          zones = new Vector();
        }
        // Every payload byte after the 4-byte header becomes one zone number from 0 to 255.
        for (int i = 4; i < data.length; i = i + 1) {
          zones.addElement(ByteUtils.toUnsignedInt(data[i]));
        }
        break;
      }
      case 3: {
        if (tags == null) {
          tags = new Vector();
        }
        // Same layout as zones, with one unsigned byte per tag.
        for (int j = 4; j < data.length; j = j + 1) {
          tags.addElement(ByteUtils.toUnsignedInt(data[j]));
        }
        break;
      }
      case 0x04: {
        if (labels == null) {
          labels = new Hashtable();
        }
        // The key is the first payload byte and the string fills the rest, so the string length is
        // the field length minus 1. A length of 6 gives a 5-byte label. A later field with the
        // same key replaces the earlier label.
        int k = ByteUtils.toUnsignedInt(ByteUtils2.byteAt(data, 4));
        int strLength = ByteUtils2.readShort(data, 2) - 1;
        if (strLength < 0 || strLength > data.length - 5) {
          throw new ProtocolException("Неверная длина поля: " + num);
        }
        byte str[] = new byte[strLength];
        System.arraycopy(data, 5, str, 0, str.length);
        String text = ByteUtils2.readString(str, true);
        labels.put(k, text);
        break;
      }
      case 5: {
        OrderInfo info = OrderInfo.parse(data);
        // Orders are the only items inserted by score; route points, named locations and flags are
        // appended at the end.
        addItem(info, true);
        break;
      }
      case 0x06: {
        // Tags 0x06 and 0x18 both write errorCode, one as a short and one as an int, so whichever
        // arrives last wins.
        errorCode = PacketUtils.readShort(data);
        break;
      }
      case 0x07: {
        title = PacketUtils.readString(data);
        break;
      }
      case 0x08: {
        version = PacketUtils.readShort(data);
        break;
      }
      case 0x09: {
        // The cast keeps only the low 8 bits of the int, so 300 becomes 44.
        kind = (byte) PacketUtils.readInt(data);
        break;
      }
      case 0x0a: {
        byte rawData[] = data;
        // Copies the payload bytes into rawBytes, from offset 4 up to 4 plus the length given in
        // the header.
        appendBytes(rawData, 4, 4 + ByteUtils2.readShort(data, 2));
        break;
      }
      case 0x0b: {
        count = PacketUtils.readByte(data);
        break;
      }
      case 0x0c: {
        LocationInfo routePoint = new LocationInfo(ByteUtils2.readShort(data, 4), ByteUtils2.readInt(data, 6));
        addItem(routePoint, false);
        break;
      }
      case 0x0d: {
        // Layout: a short, a length-prefixed description, a trip byte, a 4-byte distance and a
        // length-prefixed period text. Each string is skipped by its 2-byte length plus 2.
        int index = 4;
        int lon = ByteUtils2.readShort(data, index);
        index += 2;
        String description = PacketUtils.readStringAt(data, index);
        index += ByteUtils2.readShort(data, index) + 2;
        byte trip = ByteUtils2.byteAt(data, index);
        index++;
        int distance = ByteUtils2.readInt(data, index);
        index += 4;
        String periodText = PacketUtils.readStringAt(data, index);
        NamedLocationInfo address = new NamedLocationInfo(lon, description, trip, distance, periodText);
        addItem(address, false);
        break;
      }
      case 0x0e: {
        rate = (short) PacketUtils.readShort(data);
        break;
      }
      case 0x0f: {
        limit = PacketUtils.readInt(data);
        break;
      }
      case 0x10: {
        paused = PacketUtils.readBoolean(data);
        break;
      }
      case 0x11: {
        notifyPending = PacketUtils.readBoolean(data);
        // A true value at once resets the position of every item already added and blocks later
        // position updates. Items added after this field keep their own positions, and a false
        // value changes nothing.
        if (notifyPending) {
          setRouteActive(notifyPending);
        }
        break;
      }
      case 0x12: {
        mode = PacketUtils.readByte(data);
        break;
      }
      case 0x13: {
        priority = (short) PacketUtils.readShort(data);
        break;
      }
      case 0x14: {
        timeout = PacketUtils.readInt(data);
        break;
      }
      case 0x15: {
        int index = 4;
        String groupName = PacketUtils.readStringAt(data, index);
        // Skips the group name and its 2-byte length, plus 4 more bytes that are never read. With
        // a 5-byte name, the combine byte is found at offset 4 + 5 + 6 = 15.
        index += ByteUtils2.readShort(data, index) + 6;
        boolean combine = ByteUtils2.byteAt(data, index) == 1;
        index++;
        String menuTitle = PacketUtils.readStringAt(data, index);
        addItem(new FlagInfo(groupName, menuTitle, combine), false);
        break;
      }
      case 0x16: {
        enabled = PacketUtils.readBoolean(data);
        break;
      }
      case 0x17: {
        // Edits an item that is already in items, so the item it names must have arrived in an
        // earlier field.
        applyUpdate(data);
        break;
      }
      case 0x18: {
        errorCode = PacketUtils.readInt(data);
        break;
      }
      case 0x19: {
        if (messages == null) {
          messages = new Vector();
        }
        ListItem ordersListItem = PacketItem.parse(data);
        // A null result from PacketItem.parse is skipped rather than stored.
        if (ordersListItem != null) {
          messages.add(ordersListItem);
        }
        break;
      }
      case 0x1a: {
        dialogId = ru.calbeto.packet2.PacketUtils.readInt(data);
        break;
      }
      case 0x1b: {
        message = ru.calbeto.packet2.PacketUtils.readString(data);
        break;
      }
      case 0x1c: {
        subtitle = ru.calbeto.packet2.PacketUtils.readString(data);
        break;
      }
      case 0x1d: {
        orderId = ru.calbeto.packet2.PacketUtils.readString(data);
        break;
      }
      case 0x1e: {
        address = ru.calbeto.packet2.PacketUtils.readString(data);
        break;
      }
      case 0x1f: {
        destination = ru.calbeto.packet2.PacketUtils.readString(data);
        break;
      }
      case 0x20: {
        price = ru.calbeto.packet2.PacketUtils.readDouble(data);
        break;
      }
      case 0x21: {
        orderTime = ru.calbeto.packet2.PacketUtils.readLong(data);
        break;
      }
      case 0x22: {
        clientName = ru.calbeto.packet2.PacketUtils.readString(data);
        break;
      }
      case 0x23: {
        clientPhone = ru.calbeto.packet2.PacketUtils.readString(data);
        break;
      }
      case 0x24: {
        startTime = ru.calbeto.packet2.PacketUtils.readLong(data);
        break;
      }
      case 0x25: {
        endTime = ru.calbeto.packet2.PacketUtils.readLong(data);
        break;
      }
      case 0x26: {
        comment = ru.calbeto.packet2.PacketUtils.readString(data);
        break;
      }
      case 0x27: {
        tariff = ru.calbeto.packet2.PacketUtils.readString(data);
        break;
      }
      case 0x28: {
        options = ru.calbeto.packet2.PacketUtils.readString(data);
        break;
      }
      case 0x29: {
        flags = ru.calbeto.packet2.PacketUtils.readInt(data);
        break;
      }
      case 0x2a: {
        if (attachments == null) {
          attachments = new Vector();
        }
        attachments.addElement(ru.calbeto.packet2.PacketUtils.readString(data));
        break;
      }
      default: {
        super.parseField(num, data);
      }
    }
  }

  void setRouteActive(boolean flag) {
    routeActive = flag;
    if (flag && items != null) {
      // The loop body is inside the for header; every item, including items that are not orders,
      // gets position 0.
      for (Enumeration enumeration = items.elements(); enumeration.hasMoreElements(); ((ListItem2) enumeration.nextElement()).setPosition(0));
    }
  }

  /**
   * Copies bytes from index up to, but not including, section; section is an end offset, not a
   * count.
   */
  void appendBytes(byte data[], int index, int section) {
    if (rawBytes == null) {
      rawBytes = new Vector();
    }
    for (int i = index; i < section; i++) {
      rawBytes.addElement(new Byte(ByteUtils2.byteAt(data, i)));
    }

  }

  final void applyUpdate(byte data[]) {
    // Layout after the 4-byte header: a length-prefixed name, a one-byte field code, then the
    // value. The offsets are read before the checks for an empty name or missing items return.
    int index = 4;
    String name = PacketUtils.readStringAt(data, index);
    index += ByteUtils2.readShort(data, index) + 2;
    byte fieldCode = ByteUtils2.byteAt(data, index);
    index++;
    if (FormatUtils.isEmptyString(name) || items == null) {
      return;
    }
    for (Enumeration enumeration = items.elements(); enumeration.hasMoreElements();) {
      ListItem2 item = (ListItem2) enumeration.nextElement();
      // An item matches when its title, or for a DetailItem its description, equals the name
      // ignoring case. Only the first match is changed, and the method then returns, even when the
      // code is unknown.
      if ((item instanceof DetailItem && name.equalsIgnoreCase(((DetailItem) item).getDescription())) || name.equalsIgnoreCase(item.getTitle())) {
        switch (fieldCode) {
          // Code 1 carries two 8-byte doubles, the amount and then the rate.
          case 1: {
            item.setAmount(ByteUtils2.readDouble(data, index));
            index += 8;
            item.setRate(ByteUtils2.readDouble(data, index));
            break;
          }
          case 2:
            // Code 2 sets the position from one byte, unless tag 0x11 has marked the route active.
            if (!routeActive) {
              item.setPosition(ByteUtils2.byteAt(data, index));
              break;
            }
            break;
        }
        return;
      }
    }

  }
}
