/*
 * Builds and reads type 50 order journal packets. When sending, the add*Header methods append TLV
 * byte fields to entries: status as tag 0, order number as tag 2, an optional time as tag 1, then
 * the trip costs and taximeter figures from OrderData. buildParts emits these after the superclass
 * parts, in the order they were added. When receiving, parseField keeps the tag 0 and tag 2 fields
 * as raw entries, so getLastStep scans sent and received packets the same way.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Enumeration;
import java.util.Vector;

import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.taxi.driver.app.taxometer.TimedRate;
import ru.calbeto.taxi.driver.util.ByteUtils2;

public class CompositePacket extends ru.calbeto.packet2.Packet {
   /**
    * Raw encoded fields, each a two-byte tag and a two-byte length followed by the value. Their
    * order here is the order buildParts emits them.
    */
   Vector entries;

   public CompositePacket() {
      typeCode = 50;
      entries = new Vector();
   }

   /**
    * The server's confirmation of the journal (type 50 back): tag 0 the step, tag 2 the order
    * number, kept as entries so that getLastStep reads them as it reads a packet sent.
    */
   public CompositePacket(byte[] data) throws ru.calbeto.packet2.ProtocolException {
      super(data);
      typeCode = 50;
   }

   @Override
   protected void parseField(int tag, byte[] value) throws ru.calbeto.packet2.ProtocolException {
      if (tag != 0 && tag != 2) {
         super.parseField(tag, value);
         return;
      }
      // If parsing runs from the superclass constructor, the constructor body of this class has
      // not run yet, so entries is created on first use here.
      if (entries == null) {
         entries = new Vector();
      }
      entries.addElement(value);
   }

   /**
    * Appends the driver's cost and taximeter fields to parts and does nothing when data is null.
    * Tags 4 and 5 are doubles, tags 8 and 10 are 0/1 flags and the rest are ints. Tags 17-19 and
    * the optional tag 13 zone text are written only in taximeter mode, and every margin becomes
    * its own tag 3 field.
    */
   public static void addDriverFields(Vector parts, ru.calbeto.taxi.driver.app.taxometer.OrderData data) {
      if (data != null) {
         byte[] dataField;

         dataField = PacketUtils.doubleField((short) 4,
                                             data.getTotalCost());
         parts.addElement(dataField);

         dataField = PacketUtils.doubleField((short) 5,
                                             data.getWaitCost());
         parts.addElement(dataField);

         dataField = PacketUtils.intField((short) 6,
                                          data.getWaitFreeMinutes());
         parts.addElement(dataField);

         dataField = PacketUtils.intField((short) 7, data.getWaitMinutes());
         parts.addElement(dataField);

         dataField = PacketUtils.byteField((short) 8,
               data.isTaxometer() ? (byte) 1
                                  : (byte) 0);
         parts.addElement(dataField);

         // The cast to int drops the fractional part, so a cost of 149.9 is sent as 149.
         dataField = PacketUtils.intField((short) 9,
                                          (int) data.getTaxometerCost());
         parts.addElement(dataField);

         dataField = PacketUtils.intField((short) 0x10,
                                          (int) data.getServerCost());
         parts.addElement(dataField);

         dataField = PacketUtils.byteField((byte) 10,
               data.isDriverSetCostManual() ? (byte) 1
                               : 0);
         parts.addElement(dataField);

         dataField = PacketUtils.intField((byte) 11,
                                          (int) data.getDriverManualCost());
         parts.addElement(dataField);

         dataField = PacketUtils.intField((byte) 12, (int) data.getWinTripDiscount());
         parts.addElement(dataField);

         dataField = PacketUtils.intField((byte) 20, data.getPaymentWaitMinutes());
         parts.addElement(dataField);

         dataField = PacketUtils.intField((byte) 21,
                                          data.getTimeMinutes());
         parts.addElement(dataField);

         if (data.isTaxometer()) {
            dataField = PacketUtils
               .intField((byte) 17, (int) data.getTaxometerTime());
            parts.addElement(dataField);

            dataField = PacketUtils
               .intField((byte) 18, (int) data.getTaxometerDistance());
            parts.addElement(dataField);

            dataField = PacketUtils
               .intField((byte) 19, (int) data.getTaxometerIdle());
            parts.addElement(dataField);

            if (data.hasTariffZonesCalculation()) {
               dataField = PacketUtils
                  .stringField((byte) 13, data.getTariffZonesCalculation());
               parts.addElement(dataField);
            }
         }

         Vector<TimedRate> points = data.getMargins();

         if (points != null) {
            TimedRate point;

            for (Enumeration<TimedRate> e = points.elements(); e
               .hasMoreElements();) {
               point = (TimedRate) e.nextElement();
               // Each margin field is 20 bytes: a 4-byte header, the time at 4..7, the rate as an
               // int at 8..11 and the value's IEEE bits at 12..19.
               dataField = new byte[20];

               // Заголовок записи: тег 3, длина данных 16 байт
               ByteUtils2.writeShort(dataField, 0, (short) 3);
               ByteUtils2.writeShort(dataField, 2, (short) 0x10);
               ByteUtils2.writeInt(dataField, 4, point.getTime());
               ByteUtils2.writeInt(dataField, 8, (int) point.getRate());
               ByteUtils2.writeLong(dataField, 12, Double.doubleToLongBits(point
                  .getValue()));
               parts.addElement(dataField);
            }
         }
      }
   }

   /**
    * Writes the header fields shared by all variants: the status byte as tag 0, the order number
    * as tag 2, and tag 1 with the encoded time unless timestamp is -1. The value -1 is the marker
    * addDriverHeader uses to leave the time out. It adds straight to entries, which only the
    * no-argument constructor sets up.
    */
   final public void addHeader(String number, byte status, long timestamp) {
      byte[] data = PacketUtils.byteField((short) 0, status);

      entries.addElement(data);

      data = PacketUtils.stringField((short) 2, number);
      entries.addElement(data);

      if (timestamp != -1L) {
         data = PacketUtils.longField((short) 1,
                                      PacketUtils.encodeDateTime(timestamp));

         entries.addElement(data);
      }
   }

   /**
    * Besides the header, sets the inherited position, taking x as longitude and y as latitude.
    */
   final public void addHeaderWithPoint(String number, byte status,
                                        long timestamp, double x, double y) {
      addHeader(number, status, timestamp);
      this.latitude = y;
      this.longitude = x;
   }

   /**
    * Writes the header with its time, followed by the driver fields from data.
    */
   final public void addHeaderWithDriver(String number, byte status,
                                         long timestamp,
                                         ru.calbeto.taxi.driver.app.taxometer.OrderData data) {
      addHeader(number, status, timestamp);
      addDriverFields(entries, data);
      this.latitude = latitude;
      this.longitude = longitude;
   }

   /**
    * Same as addHeaderWithDriver but without the time field, because passing -1 suppresses tag 1.
    */
   final public void addDriverHeader(String number, byte status,
         ru.calbeto.taxi.driver.app.taxometer.OrderData data) {
      addHeader(number, status, -1L);
      addDriverFields(entries, data);
   }

   @Override
   protected Vector buildParts() {
      // Superclass parts come first, and entries follow in insertion order.
      Vector parts = super.buildParts();

      for (Enumeration e = entries.elements(); e.hasMoreElements();) {
         byte[] data = (byte[]) e.nextElement();

         parts.addElement(data);
      }

      return parts;
   }

   /**
    * The highest journal step (the status byte of a tag 0 field) in the packet; when the server
    * confirms it (type 50 back), TaxiService hands it to OrderJournal.onJournalDataReceived, which
    * confirms the earlier steps with it.
    */
   public byte getLastStep() {
      byte step = 0;
      for (Enumeration e = entries.elements(); e.hasMoreElements();) {
         byte[] data = (byte[]) e.nextElement();
         // A byteField is 5 bytes (2 tag, 2 length, 1 value), so length 5 with tag 0 picks out
         // only status fields; the tag 2 order number never matches. The comparison is signed, so
         // negative bytes never beat the starting 0. Example: entries with steps 3 and 5 return 5,
         // and a packet with no tag 0 field returns 0.
         if (data.length == 5 && ByteUtils2.readShort(data, 0) == 0 && data[4] > step) {
            step = data[4];
         }
      }
      return step;
   }
}
