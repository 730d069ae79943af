/*
 * Decodes the inbound type 28 order list. parseField fills items with orders from tag 0, kept in
 * ascending score order, and appends location entries from tags 7 and 8 at the end. It fills
 * options with key-to-text pairs from tag 6 and sets the numeric fields from the other tags.
 * Fields keep their default values when their tag is absent.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.taxi.driver.ui.LocationInfo;
import ru.calbeto.taxi.driver.ui.NamedLocationInfo;
import ru.calbeto.taxi.driver.ui.OrderInfo;
import ru.calbeto.taxi.driver.util.ByteUtils2;
import ru.calbeto.taxi.driver.util.ByteUtils;

public class OrdersListPacket extends ru.calbeto.packet2.Packet {
   public Vector		items;

   public Hashtable		options;

   public int				duration;

   public int				priority;

   public int				radius;

   public int				points;

   public int				limit;

   public int				stage;

   public int				count;

   public int				bonus;

   public long				listTimestamp;

   public OrdersListPacket(byte[] data) throws ru.calbeto.packet2.ProtocolException {
      super(data);

      typeCode = 28;
   }

   @Override
   protected void parseField(int key, byte[] data) throws ru.calbeto.packet2.ProtocolException {
      // items is created on the first field of any tag, so it is non-null once any field has been
      // parsed.
      if (items == null) {
         items = new Vector();
      }

      OrderInfo orderInfo;
      int optionKey;

      switch (key) {
         case 0:
            OrderInfo orderData = OrderInfo.parse(data);

            insertItem(orderData, true);

            break;

         case 1:
            listTimestamp = PacketUtils.readLong(data);
            break;

         case 2:
            duration = PacketUtils.readByte(data);
            break;

         case 3:
            stage = PacketUtils.readInt(data);
            break;

         case 4:
            // The cast keeps 16 bits and sign-extends, so a raw 0xFFFF gives -1; tag 9 below works
            // the same way.
            limit = (short) PacketUtils.readShort(data);
            break;

         case 5:
            radius = PacketUtils.readInt(data);
            break;

         case 6:
            if (options == null) {
               options = new Hashtable();
            }

            // Layout is a 2-byte tag, a 2-byte length, 1 key byte, then the value; the length
            // covers the key, hence the minus 1. Example: a length of 4 needs at least 8 bytes and
            // yields a 3-byte value.
            if (data.length < 5) {
               throw new ru.calbeto.packet2.ProtocolException("Некорректная длина поля: " + key);
            }

            int optionLength = ByteUtils2.readShort(data, 2) - 1;

            if ((optionLength < 0) || (optionLength > data.length - 5)) {
               throw new ru.calbeto.packet2.ProtocolException("Некорректная длина поля: " + key);
            }

            // The key is read unsigned, from 0 to 255, so a byte 0xFF maps to 255.
            optionKey = ByteUtils.toUnsignedByte(ByteUtils2.byteAt(data, 4));

            byte[] optionValue = new byte[optionLength];

            System.arraycopy(data, 5, optionValue, 0,
                             optionValue.length);
            options.put(optionKey, ByteUtils2.readString(optionValue, true));
            break;

         case 7:
            // The first 4 bytes are the field header, so the short starts at 4 and the int at 6.
            orderInfo = new LocationInfo(ByteUtils2.readShort(data, 4),
                                         ByteUtils2.readInt(data, 6));

            insertItem(orderInfo, false);
            break;

         case 8:
            // The offsets assume the string at 6 starts with its two-byte length n. The following
            // byte is then at n + 8, the int at n + 9 and the second string at n + 13; for
            // example, n = 5 puts them at 13, 14 and 18.
            orderInfo = new NamedLocationInfo(ByteUtils2.readShort(data, 4),
                  PacketUtils.readStringAt(data, 6),
                  ByteUtils2.byteAt(data, ByteUtils2.readShort(data, 6) + 8),
                  ByteUtils2.readInt(data, (ByteUtils2.readShort(data, 6) + 8) + 1),
                  PacketUtils.readStringAt(data, (ByteUtils2.readShort(data,
                     6) + 8) + 1 + 4));

            insertItem(orderInfo, false);
            break;

         case 9:
            points = (short) PacketUtils.readShort(data);
            break;

         case 10:
            bonus = PacketUtils.readInt(data);
            break;

         case 11:
            priority = PacketUtils.readInt(data);
            break;

         case 12:
            count = PacketUtils.readInt(data);
            break;

         default:
            super.parseField(key, data);
      }
   }

   /**
    * With sort, the item goes before the first existing one with an equal or higher score, keeping
    * ascending order with newer ties first. Example: scores 2 and 5 plus a new 5 give 2, new 5,
    * old 5. Location entries already in the list are compared too. Without sort, or when no item
    * scores as high, the item goes at the end.
    */
   void insertItem(OrderInfo odrerInfo, boolean sort) {
      if (sort) {
         for (int index = 0; index < items.size(); index++) {
            OrderInfo item = (OrderInfo) items.elementAt(index);

            if (item.score >= odrerInfo.score) {
               items.insertElementAt(odrerInfo, index);

               return;
            }
         }
      }

      items.addElement(odrerInfo);
   }
}
