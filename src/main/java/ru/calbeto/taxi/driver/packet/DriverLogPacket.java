/*
 * Builds the outgoing type 0 driver log packet. It carries the login credentials, device and
 * version identity, local time, three flag bytes from stored binary resources, and then the order
 * journal steps still to send. buildParts writes the fixed fields. When an OrderJournal is
 * present, appendRecords walks its pending steps from getNextStep through findNextStep until 0,
 * and appendRecord turns each step into a tag 14 chunk. Any failure inside buildParts is reported
 * and yields null instead of a list of parts.
 */
package ru.calbeto.taxi.driver.packet;

import android.content.Context;

import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.app.taxometer.OrderData;
import ru.calbeto.taxi.driver.app.taxometer.OrderJournal;
import ru.calbeto.taxi.driver.app.taxometer.TimedRate;
import ru.calbeto.taxi.driver.model.ResourceEntry;
import ru.calbeto.taxi.driver.model.ResourceStore;
import ru.calbeto.taxi.driver.util.ErrorReporter;

public class DriverLogPacket extends ru.calbeto.packet2.Packet {
   String			    login			= "";

   String			    password		= "";

   int			        deviceId		= -1;

   Context             context;

   OrderJournal	driverData;

   private final byte	typeIdentity	= 0;

   private final byte	typeRoute		= 1;

   private final byte	typeLogin		= 2;

   private final byte	typeDriver		= 3;
   private final byte	typeTariff		= 4;
   private final byte	typeAccount		= 5;
   private final byte	typeLocation	= 6;
   private final byte	typeOrder		= 9;
   private final byte	typeReturn		= 11;
   private final byte	typeStart		= 12;
   private final byte	typeEnd			= 13;
   private final byte	typeCancel		= 14;
   private final byte	typeSummary		= 15;

   /**
    * Throws a ProtocolException when FormatUtils.isEmptyString reports the login or password as
    * empty. driverData may be null, and then no journal records are added.
    */
   public DriverLogPacket(Context context, String login, String password, int deviceId,
                          ru.calbeto.taxi.driver.app.taxometer.OrderJournal driverData) throws ru.calbeto.packet2.ProtocolException {
      typeCode = 0;

      if (ru.calbeto.taxi.driver.util.FormatUtils.isEmptyString(login) || ru.calbeto.taxi.driver.util.FormatUtils.isEmptyString(password)) {
         throw new ru.calbeto.packet2.ProtocolException("Не задан логин или пароль");
      }

      this.login = login;
      this.password = password;

      this.deviceId = deviceId;
      this.driverData = driverData;
      this.context = context;
   }

   /**
    * Appends one journal step to tlvBuffer as tag 14, then a two-byte length, then the record
    * pieces as separate elements, so the length is summed before the pieces are added. Step 7
    * carries the trip summary and margins, steps 1-6 carry only the order id and that step's time,
    * and any other step fails.
    */
   final void appendRecord(byte step, Vector tlvBuffer) {
      try {
         Vector recordSet = new Vector();
         long timestamp;

         // The summary record holds, in order: the step byte and order id; total and wait cost as
         // doubles; free and paid wait minutes as 4-byte ints; the taximeter flag. Then come five
         // 2-byte values (taximeter cost, server cost, distance, time, idle), payment wait
         // minutes, two more flags, and the manual cost and trip discount as 2-byte values.
         if (step == 7) {
            OrderData data = driverData.toSnapshot();

            recordSet.addElement(PacketUtils.concatAll(new byte[][] {PacketUtils.wrapByte(step), PacketUtils.stringToBytes(driverData.getOrderId()),
                                           PacketUtils.doubleToBytes(data.getTotalCost()), PacketUtils.doubleToBytes(data.getWaitCost()),
                                           PacketUtils.intToBytes4(data.getWaitFreeMinutes()), PacketUtils.intToBytes4(data.getWaitMinutes()),
                                           PacketUtils.wrapByte(data.isTaxometer() ? (byte) 1
                                                                       : (byte) 0), PacketUtils.shortToBytes((int) data.getTaxometerCost()),
                                           PacketUtils.shortToBytes((int) data.getServerCost()), PacketUtils.shortToBytes((int) data.getTaxometerDistance()),
                                           PacketUtils.shortToBytes((int) data.getTaxometerTime()), PacketUtils.shortToBytes((int) data.getTaxometerIdle()),
                                           PacketUtils.intToBytes4(data.getPaymentWaitMinutes()),
                                           PacketUtils.wrapByte(data.isExtraFlag() ? (byte) 1
                                                                     : (byte) 0),
                                           PacketUtils.wrapByte(data.isDriverSetCostManual() ? (byte) 1
                                                                    : (byte) 0), PacketUtils.shortToBytes((int) data.getDriverManualCost()),
                                           PacketUtils.shortToBytes((int) data.getWinTripDiscount())}));

            Vector<TimedRate> points = data.getMargins();

            if (points != null) {
               TimedRate point;

               // The loop body fetches the next margin and the update clause then appends it. Each
               // margin adds 16 bytes: 4 for time, 4 for rate and 8 for value.
               for (Enumeration e = points.elements(); e
                  .hasMoreElements(); recordSet.addElement(PacketUtils.concatAll(new byte[][] {PacketUtils.intToBytes4(point
                                                                                    .getTime()),
                                                                     PacketUtils.intToBytes4((int) point
                                                                        .getRate()),
                                                            PacketUtils.doubleToBytes(point
                                                               .getValue())}))) {
                  point = (TimedRate) e.nextElement();
               }
            }
         } else {
            // Each step reads its own time from the journal; for example, step 4 uses
            // getWithClient.
            switch (step) {
               case 1:
                  timestamp = driverData.getTookOrderTime();

                  break;

               case 2:
                  timestamp = driverData.getHasLeft();

                  break;

               case 3:
                  timestamp = driverData.getWaitingClient();

                  break;

               case 4:
                  timestamp = driverData.getWithClient();

                  break;

               case 5:
                  timestamp = driverData.getNotPaid();

                  break;

               case 6:
                  timestamp = driverData.getOrderCompleted();

                  break;

               default:
                  // Steps outside 1-7 have no time. The exception is caught below and rethrown,
                  // ending the packet build.
                  throw new Exception(
                     "В журнале выполнения заказа данная информация не имеет отметки времени: "
                        + (int) step);
            }

            recordSet.addElement(PacketUtils.concatAll(new byte[][] {PacketUtils.wrapByte(step), 
                                           PacketUtils.stringToBytes(driverData.getOrderId()),
                                           PacketUtils.longToBytes(timestamp)}));
         }

         // This is the total payload length of the chunk; for example, step 7 with two margins is
         // the summary bytes plus 32.
         int length = 0;

         for (int i = 0; i < recordSet.size(); i++) {
            length += ((byte[]) recordSet.elementAt(i)).length;
         }

         // Тег фрагмента данных
         tlvBuffer.addElement(PacketUtils.shortToBytes(14));

         // Длина фрагмента данных в байтах
         tlvBuffer.addElement(PacketUtils.shortToBytes(length));

         // Сами данные фрагмента
         for (int i = 0; i < recordSet.size(); i++) {
            tlvBuffer.addElement(recordSet.elementAt(i));
         }

         // Метка, если она задана
         if (step == 7) {
            // The tariff zone text follows the tag 14 chunk as a separate tag 15 field, taken from
            // a fresh snapshot.
            OrderData data = driverData.toSnapshot();

            if (data.hasTariffZonesCalculation()) {
               byte[] nameField = PacketUtils.stringField(15,
                                                          data.getTariffZonesCalculation());
 
               tlvBuffer.addElement(nameField);
            }
         }

         recordSet.removeAllElements();
      } catch (Throwable th) {
         // rethrow lets checked exceptions leave this method without a throws clause; the catch in
         // buildParts receives them.
         throw rethrow(th);
      }
   }

   /**
    * Emits records starting at getNextStep. findNextStep decides the order and 0 ends the walk, so
    * a journal with nothing pending adds nothing.
    */
   final void appendRecords(Vector buffer) {
      byte expectedStep = driverData.getNextStep();

      while (expectedStep != 0) {
         appendRecord(expectedStep, buffer);
         expectedStep = driverData.findNextStep(expectedStep);
      }
   }

   @Override
   protected Vector buildParts() {
      try {
         Vector parts = super.buildParts();
         byte[] loginField = PacketUtils.stringField(typeIdentity, login);

         parts.addElement(loginField);

         byte[] passwordField = PacketUtils.stringField(1, password);

         parts.addElement(passwordField);

         byte[] deviceBytes = PacketUtils.intField(2, deviceId);

         parts.addElement(deviceBytes);

         // Tag 3 is local wall-clock time: UTC millis plus the zone's raw offset, which leaves out
         // any daylight-saving shift.
         byte[] timestampBytes = PacketUtils.longField(3,
                                                       System.currentTimeMillis() + TimeZone.getDefault()
                                                                                            .getRawOffset());

         parts.addElement(timestampBytes);

         byte[] versionBytes = PacketUtils.intField(5,
                                                    DriverSettings.versionCode);

         parts.addElement(versionBytes);

         // Tag 6 is the platform code 3, the same value LoginPacket sends.
         byte[] platformField = PacketUtils.byteField(6, (byte) 3);

         parts.addElement(platformField);

         // Tag 9 is sent only when the stored flag is set, and carries 0 if resource 0x4e27 has no
         // int.
         if (ResourceStore.isFlagSet(context)) {
            byte[] appTypeField = PacketUtils.intField(9,
                                                       ResourceStore
                                                          .getIntOrDefault((short) 0x4e27,
                                                                           0));
            parts.addElement(appTypeField);
         }

         // 0x4E20 = 20000
         ResourceEntry r = ResourceStore.getBinaryResource(context, (short) 20000);

         // Tags 11, 12 and 13 carry the flags byte of resources 20000, 20001 and 20003, or 0 when
         // a resource is missing.
         byte[] returnTripField = PacketUtils.byteField(typeReturn, r == null ? (byte) 0
                                                                              : r.flags);

         parts.addElement(returnTripField);

         // 0x4E21 = 20001
         r = ResourceStore.getBinaryResource(context, (short) 20001);

         byte[] hasLeftField = PacketUtils.byteField(typeStart, r == null ? (byte) 0
                                                                          : r.flags);
         parts.addElement(hasLeftField);

         // 0x4E23 = 20003
         r = ResourceStore.getBinaryResource(context, (short) 20003);

         byte[] summaryField = PacketUtils.byteField(typeEnd, r == null ? 0
                                                                        : (byte) r.flags);

         parts.addElement(summaryField);

         if (driverData != null) {
            appendRecords(parts);
         }

         return parts;
      } catch (Exception ex) {
         // The error is reported with the packet's type code. The null return replaces the parts
         // list, so callers get no parts rather than a partial packet.
         ErrorReporter.reportError("Ошибка при создании пакета: "
            + getTypeCode(), ex);

         return null;
      }
   }

   // Пробрасывает исключение дальше, не объявляя его в сигнатуре
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the original Throwable is thrown as is while the
      // compiler treats it as unchecked. The RuntimeException return type only lets callers write
      // throw rethrow(th); the method never returns.
      throw (T) thrown;
   }
}
