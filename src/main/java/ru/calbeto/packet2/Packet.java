/*
 * Base of the dispatch packet format. A packet is a header (a '*' byte with a two-byte total
 * length, or a '+' byte with a four-byte length for WidePacket types, then a two-byte type code)
 * followed by fields made of a two-byte tag, a two-byte length and the value. The byte-array
 * constructor walks the fields and hands each to parseField, which subclasses override for their
 * own tags before falling back here. serialize calls buildParts for the header and subclass
 * fields, appends the common optional fields, joins everything and writes the total length into
 * the header.
 */
package ru.calbeto.packet2;

import java.util.Enumeration;
import java.util.Vector;

import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ByteUtils2;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.taxi.driver.util.MathUtils;

public abstract class Packet {
   protected final String protocolName = "Dispatch Packets";
   public boolean authRequired = false;
   public boolean validated = true;
   final short errorType = 255;
   protected byte packetType = 0;
   protected int typeCode = 0;
   public int itemCount;
   public int sequenceNumber;
   public String note;
   protected String text;
   public boolean hasPrimaryText;
   public boolean hasSecondaryText;
   public String primaryText;
   public String secondaryText;
   public double longitude = 0.0D;
   public double latitude = 0.0D;
   public long timestamp;
   public String label;
   /** The sender keeps the packet until it has gone out (see TaxiService's pending list). */
   public boolean needsConfirmation;
   /** Sent before the packets already queued. */
   public boolean highPriority;
   public String driverGuid;
   public String deviceToken;
   public int serverState;

   public Packet() {
   }

   protected void parseField(int tag, byte[] value) throws ProtocolException {
      switch(tag) {
      case 246:
         this.text = PacketUtils.readString(value);
         break;
      case 248:
         this.sequenceNumber = PacketUtils.readInt(value);
         break;
      case 255:
         this.packetType = PacketUtils.readByte(value);
         break;
      default:
         // Unknown tags are logged and skipped, not rejected.
         AppLog.logError(String.format("Не поддерживаемый тип подпакета: %04x", ByteUtils2.readShort(value, 0)));
      }

   }

   public final byte getPacketType() {
      return this.packetType;
   }

   /**
    * An empty argument leaves its text and flag untouched, so an earlier value is never cleared.
    */
   public void setTexts(String primary, String secondary) {
      if (!FormatUtils.isEmptyString(primary)) {
         this.hasPrimaryText = true;
         this.primaryText = primary;
      }

      if (!FormatUtils.isEmptyString(secondary)) {
         this.hasSecondaryText = true;
         this.secondaryText = secondary;
      }

   }

   /**
    * The field loop runs inside this superclass constructor, so subclass fields filled by
    * parseField must have no initializers, because those run after this constructor returns and
    * would overwrite the parsed values; a typeCode set after super(data) is assigned once parsing
    * is done.
    */
   public Packet(byte[] data) throws ProtocolException {
      this.validateData(data);
      // Fields start after the header: 5 bytes for '*' packets, 7 for wide ones
      int offset;
      if (data[0] == 42) {
         offset = 5;
      } else {
         offset = 7;
      }

      while(true) {
         byte[] field = PacketUtils.readPacketAt(data, offset);
         // Stops when fewer than four bytes remain or a field's declared length runs past the
         // data, so a truncated trailing field is dropped without an error.
         if (field == null || offset >= data.length) {
            return;
         }

         // The tag is the field's first two bytes, and the whole field, header included, is passed
         // on, which is why the PacketUtils readers start at byte 4.
         this.parseField(ByteUtils2.readShort(field, 0), field);
         offset += field.length;
      }
   }

   protected void validateData(byte[] data) throws ProtocolException {
      if (data == null) {
         throw new ProtocolException("Пакет отсутствует");
      } else if (data.length < 5) {
         throw new ProtocolException("Неверная длина пакета");
      }
   }

   public String getText() {
      return this.text;
   }

   public final int getTypeCode() {
      return this.typeCode;
   }

   public final int getType() {
      return this.typeCode;
   }

   public String getName() {
      return this.getClass().getSimpleName();
   }

   protected Vector buildParts() {
      try {
         Vector result = new Vector();
         // 42 is '*' and 43 is '+'; the placeholder sizes make the header 5 or 7 bytes, matching
         // the offsets the parsing constructor skips.
         result.addElement(new byte[]{this instanceof WidePacket ? (byte)43 : 42});
         result.addElement(this instanceof WidePacket ? new byte[4] : new byte[2]);
         result.addElement(new byte[2]);
         ByteUtils2.writeShort((byte[])result.elementAt(2), 0, this.getTypeCode());
         if (this.timestamp > 0L) {
            result.addElement(PacketUtils.longField(252, this.timestamp));
         }

         return result;
      } catch (Exception e) {
         ErrorReporter.reportError("Dispatch Packets", "Ошибка создания пакета: " + this.typeCode, e);
         return null;
      }
   }

   public byte[] serialize() throws ProtocolException {
      Vector parts = this.buildParts();
      // Position is written only when both coordinates are non-zero, so a point on the equator or
      // the prime meridian is left out.
      if (!MathUtils.isZero(this.latitude) && !MathUtils.isZero(this.longitude)) {
         parts.addElement(PacketUtils.doubleField(254, this.latitude));
         parts.addElement(PacketUtils.doubleField(253, this.longitude));
      }

      if (this.itemCount > 0) {
         parts.addElement(PacketUtils.intField(251, this.itemCount));
      }

      if (!FormatUtils.isBlankString(this.note)) {
         parts.addElement(PacketUtils.stringField(247, this.note));
      }

      if (!FormatUtils.isEmptyString(this.label)) {
         parts.addElement(PacketUtils.stringField(249, this.label));
      }

      if (this.timestamp != 0L) {
         parts.addElement(PacketUtils.longField(252, this.timestamp));
      }

      if (parts == null) {
         throw new ProtocolException("Отсутствуют данные для формирования пакета");
      } else if (((byte[])parts.firstElement())[0] != 42 && ((byte[])parts.firstElement())[0] != 43) {
         throw new ProtocolException("Неправильное начало пакета");
      } else if (parts.size() < 3) {
         throw new ProtocolException("Недостаточно данных для формирования пакета");
      } else {
         int size = 0;

         byte[] item;
         // The first pass sums the part lengths so the result can be allocated once.
         for(Enumeration items = parts.elements(); items.hasMoreElements(); size += item.length) {
            item = (byte[])items.nextElement();
         }

         byte[] result = new byte[size];
         int offset = 0;

         for(Enumeration items = parts.elements(); items.hasMoreElements(); offset += item.length) {
            item = (byte[])items.nextElement();
            System.arraycopy(item, 0, result, offset, item.length);
         }

         // Write the total length into the header
         if (this instanceof WidePacket) {
            // The stored length covers the whole packet, header included: a CommandPacket with
            // operation code 0 and no optional fields added is 5 header bytes plus a 5-byte field,
            // so 10 is stored.
            ByteUtils2.writeInt(result, 1, (long)result.length);
         } else {
            ByteUtils2.writeShort(result, 1, result.length);
         }

         return result;
      }
   }

   public String describe() {
      return String.format("(%s) type: %04x; time: %tc; lat: %f; lon: %f", this.getClass().toString(), this.typeCode, this.timestamp, this.latitude, this.longitude);
   }
}
