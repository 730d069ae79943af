/*
 * Parses an inbound message of type 0x0f, turning each field with code 0 into a ResourceRef that
 * is appended to items. Other codes go to the parent parser.
 */
package ru.calbeto.packet2;

import java.util.Vector;

import ru.calbeto.taxi.driver.model.ResourceRef;
import ru.calbeto.taxi.driver.util.ByteUtils2;

public class ResponseRecords extends InboundMessage {
  public Vector /* of ResourceRef */ items;

  public ResponseRecords(final byte[] data) throws ProtocolException {
    super(data);
    typeCode = 0x0f;
  }

  @Override
  protected void parseField(final int code, final byte[] data) throws ProtocolException {
    switch (code) {
      // Field layout: bytes 2-3 hold a length word, byte 4 the version, byte 5 the format, bytes
      // 6-7 the id, and the payload starts at byte 8.
      case 0x0000:
        if (data == null || data.length < 8)
          break;

        final byte version = ByteUtils2.byteAt(data, 4);
        final byte format = ByteUtils2.byteAt(data, 5);
        final short id = (short) ByteUtils2.readShort(data, 6);

        int length = (int) ByteUtils2.readShort(data, 2) - 4;

        // For example, a length word of 10 gives 6 payload bytes, so data must be at least 14
        // bytes long. Negative or oversized lengths drop the record silently.
        if (length < 0 || length > data.length - 8)
          break;

        final ResourceRef navtexRecord = new ResourceRef(version, id);

        navtexRecord.payload = new byte[length];
        System.arraycopy(data, 8, navtexRecord.payload, 0, navtexRecord.payload.length);
        navtexRecord.flags = format;

        // items stays null until the first record arrives, so getItems can return null.
        if (items == null)
          items = new Vector();

        items.addElement(navtexRecord);
        break;

      default:
        super.parseField(code, data);
    }
  }

  public Vector getItems() {
    return items;
  }
}
