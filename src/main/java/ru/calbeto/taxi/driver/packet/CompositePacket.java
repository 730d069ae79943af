package ru.calbeto.taxi.driver.packet;

import java.util.Enumeration;
import java.util.Vector;

import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.taxi.driver.app.taxometer.TimedRate;
import ru.calbeto.taxi.driver.util.ByteUtils;

public class CompositePacket extends ru.calbeto.packet2.Packet {
   Vector entries;

   public CompositePacket() {
      typeCode = 50;
      entries = new Vector();
   }

   public static void addDriverFields(Vector parts, ru.calbeto.taxi.driver.app.taxometer.OrderData data) {
      if (data != null) {
         byte[] dataField;

         dataField = PacketUtils.doubleField((short) 4,
                                             data.getBaseFare());
         parts.addElement(dataField);

         dataField = PacketUtils.doubleField((short) 5,
                                             data.getDistanceRate());
         parts.addElement(dataField);

         dataField = PacketUtils.intField((short) 6,
                                          data.getTariffId());
         parts.addElement(dataField);

         dataField = PacketUtils.intField((short) 7, data.getZoneId());
         parts.addElement(dataField);

         dataField = PacketUtils.byteField((short) 8,
               data.isRoundTrip() ? (byte) 1
                                  : (byte) 0);
         parts.addElement(dataField);

         dataField = PacketUtils.intField((short) 9,
                                          data.getWaitingRate());
         parts.addElement(dataField);

         dataField = PacketUtils.intField((short) 0x10,
                                          data.getMaxFare());
         parts.addElement(dataField);

         dataField = PacketUtils.byteField((byte) 10,
               data.isActive() ? (byte) 1
                               : 0);
         parts.addElement(dataField);

         dataField = PacketUtils.intField((byte) 11,
                                          data.getPrice());
         parts.addElement(dataField);

         dataField = PacketUtils.intField((byte) 12, data.getTax());
         parts.addElement(dataField);

         dataField = PacketUtils.intField((byte) 20, data.getCount());
         parts.addElement(dataField);

         dataField = PacketUtils.intField((byte) 21,
                                          data.getTypeId());
         parts.addElement(dataField);

         if (data.isRoundTrip()) {
            dataField = PacketUtils
               .intField((byte) 17, data.getSurcharge());
            parts.addElement(dataField);

            dataField = PacketUtils
               .intField((byte) 18, data.getDiscount());
            parts.addElement(dataField);

            dataField = PacketUtils
               .intField((byte) 19, data.getMinFare());
            parts.addElement(dataField);

            if (data.isVisible()) {
               dataField = PacketUtils
                  .stringField((byte) 13, data.getLabel());
               parts.addElement(dataField);
            }
         }

         Vector<TimedRate> points = data.getPoints();

         if (points != null) {
            TimedRate point;

            for (Enumeration<TimedRate> e = points.elements(); e
               .hasMoreElements();) {
               point = (TimedRate) e.nextElement();
               dataField = new byte[20];

               // Заголовок записи: тег 3, длина данных 16 байт
               ByteUtils.writeShort(dataField, 0, (short) 3);
               ByteUtils.writeShort(dataField, 2, (short) 0x10);
               ByteUtils.writeInt(dataField, 4, point.getTime());
               ByteUtils.writeInt(dataField, 8, (int) point.getRate());
               ByteUtils.writeLong(dataField, 12, Double.doubleToLongBits(point
                  .getValue()));
               parts.addElement(dataField);
            }
         }
      }
   }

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

   final public void addHeaderWithPoint(String number, byte status,
                                        long timestamp, double x, double y) {
      addHeader(number, status, timestamp);
      this.latitude = y;
      this.longitude = x;
   }

   final public void addHeaderWithDriver(String number, byte status,
                                         long timestamp,
                                         ru.calbeto.taxi.driver.app.taxometer.OrderData data) {
      addHeader(number, status, timestamp);
      addDriverFields(entries, data);
      this.latitude = latitude;
      this.longitude = longitude;
   }

   final public void addDriverHeader(String number, byte status,
         ru.calbeto.taxi.driver.app.taxometer.OrderData data) {
      addHeader(number, status, -1L);
      addDriverFields(entries, data);
   }

   @Override
   protected Vector buildParts() {
      Vector parts = super.buildParts();

      for (Enumeration e = entries.elements(); e.hasMoreElements();) {
         byte[] data = (byte[]) e.nextElement();

         parts.addElement(data);
      }

      return parts;
   }
}
