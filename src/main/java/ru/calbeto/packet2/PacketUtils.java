/*
 * Static helpers for the field encoding the packets use: writers that produce a field of a
 * two-byte tag, a two-byte length and the value; readers that take such a whole field and read its
 * value from byte 4; and readPacketAt, which cuts the next field out of a buffer with bounds
 * checks. Byte order and string encoding come from ByteUtils2. decodeResult combines these to read
 * a field whose value itself holds an int field followed by a string field.
 */
package ru.calbeto.packet2;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import ru.calbeto.taxi.driver.util.ByteUtils2;
import ru.calbeto.taxi.driver.util.CommandData;

public final class PacketUtils {
   // Packs seconds, minutes, hours, day, month and year since 2000 into one value, a byte each
   public static long encodeDateTime(long timeMillis) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date(timeMillis));
      // Calendar months start at zero, hence the +1; years up to 2000 store 0, the last two bytes
      // stay zero, and the calendar uses the default time zone.
      return ByteUtils2.readLong(new byte[]{(byte)calendar.get(13), (byte)calendar.get(12), (byte)calendar.get(11), (byte)calendar.get(5), (byte)(calendar.get(2) + 1), (byte)(calendar.get(1) > 2000 ? calendar.get(1) - 2000 : 0), 0, 0}, 0, true);
   }

   public static byte[] wrapByte(byte value) {
      return new byte[]{value};
   }

   public static byte[] doubleToBytes(double value) {
      // Yields the eight raw IEEE 754 bits of the double.
      return longToBytes(Double.doubleToLongBits(value));
   }

   public static byte[] shortToBytes(int value) {
      byte[] payload = new byte[2];
      ByteUtils2.writeShort(payload, 0, value);
      return payload;
   }

   public static byte[] byteField(int tag, byte value) {
      byte[] payload = new byte[5];
      ByteUtils2.writeShort(payload, 0, tag);
      ByteUtils2.writeShort(payload, 2, 1);
      ByteUtils2.writeByte(payload, 4, value);
      return payload;
   }

   public static byte[] doubleField(int tag, double value) {
      byte[] payload = new byte[12];
      ByteUtils2.writeShort(payload, 0, tag);
      ByteUtils2.writeShort(payload, 2, 8);
      ByteUtils2.writeLong(payload, 4, Double.doubleToLongBits(value));
      return payload;
   }

   public static byte[] intField(int tag, int value) {
      byte[] payload = new byte[8];
      ByteUtils2.writeShort(payload, 0, tag);
      ByteUtils2.writeShort(payload, 2, 4);
      ByteUtils2.writeInt(payload, 4, (long)value);
      return payload;
   }

   public static byte[] longField(int tag, long value) {
      byte[] payload = new byte[12];
      ByteUtils2.writeShort(payload, 0, tag);
      ByteUtils2.writeShort(payload, 2, 8);
      ByteUtils2.writeLong(payload, 4, value);
      return payload;
   }

   public static byte[] stringField(int tag, String value) {
      // The length word is the byte count returned by encodeString, not the string's character
      // count.
      byte[] data = ByteUtils2.encodeString(value, true);
      byte[] result = new byte[data.length + 4];
      ByteUtils2.writeShort(result, 0, tag);
      ByteUtils2.writeShort(result, 2, data.length);
      System.arraycopy(data, 0, result, 4, data.length);
      return result;
   }

   public static byte[] vectorField(int tag, Vector vector) {
      int size = 0;

      byte[] data;
      // Joins the vector's byte[] elements in order into one value; an element that is not a byte
      // array fails the cast.
      for(Enumeration items = vector.elements(); items.hasMoreElements(); size += data.length) {
         data = (byte[])items.nextElement();
      }

      data = new byte[size];
      int position = 0;

      byte[] part;
      for(Enumeration items = vector.elements(); items.hasMoreElements(); position += part.length) {
         part = (byte[])items.nextElement();
         System.arraycopy(part, 0, data, position, part.length);
      }

      return bytesField(tag, data);
   }

   public static byte[] bytesField(int tag, byte[] value) {
      byte[] result = new byte[value.length + 4];
      ByteUtils2.writeShort(result, 0, tag);
      // The length takes two bytes, which is why DataTransferPacket splits large payloads into
      // chunks of at most PacketLimits.maxChunkSize bytes.
      ByteUtils2.writeShort(result, 2, value.length);
      System.arraycopy(value, 0, result, 4, value.length);
      return result;
   }

   public static byte[] stringToBytes(String value) {
      // Unlike stringField, this writes no tag, only the two-byte length and the encoded bytes.
      byte[] data = ByteUtils2.encodeString(value, true);
      byte[] result = new byte[data.length + 2];
      ByteUtils2.writeShort(result, 0, data.length);
      System.arraycopy(data, 0, result, 2, data.length);
      return result;
   }

   public static byte[] extractPayload(byte[] source) {
      // Takes a whole field and returns its value bytes, sized by the length word at byte 2.
      byte[] result = new byte[ByteUtils2.readShort(source, 2)];
      System.arraycopy(source, 4, result, 0, result.length);
      return result;
   }

   // Returns the field (4-byte header plus data) starting at offset, or null past the end
   public static byte[] readPacketAt(byte[] source, int offset) {
      // Example: with a 10-byte source and offset 5, five bytes remain; a length word of 1 fits (1
      // ≤ 10-5-4) and a 5-byte field is returned, while a length of 2 gives null.
      if (offset < 0 || offset >= source.length || source.length - offset < 4) {
         return null;
      } else {
         int size = ByteUtils2.readShort(source, offset + 2);
         // Negative lengths and lengths running past the buffer both give null, which the Packet
         // constructor treats as the end of the fields.
         if (size < 0 || size > source.length - offset - 4) {
            return null;
         } else {
            byte[] result = new byte[4 + size];
            System.arraycopy(source, offset, result, 0, result.length);
            return result;
         }
      }
   }

   public static byte[] concatAll(byte[][] parts) {
      // Null or empty input gives an empty array; null entries are skipped rather than failing.
      if (parts != null && parts.length != 0) {
         int size = 0;

         int position;
         for(position = 0; position < parts.length; ++position) {
            if (parts[position] != null) {
               size += parts[position].length;
            }
         }

         byte[] result = new byte[size];
         position = 0;

         for(int index = 0; index < parts.length; ++index) {
            if (parts[index] != null) {
               System.arraycopy(parts[index], 0, result, position, parts[index].length);
               position += parts[index].length;
            }
         }

         return result;
      } else {
         return new byte[0];
      }
   }

   public static String readString(byte[] source) {
      // Starting at 2 makes the field's own length word the string length, so the string is the
      // whole field value.
      return readStringAt(source, 2);
   }

   public static String readStringAt(byte[] source, int offset) {
      int size = ByteUtils2.readShort(source, offset);
      if (size == 0) {
         return "";
      } else {
         byte[] value = new byte[size];
         System.arraycopy(source, offset + 2, value, 0, value.length);
         return ByteUtils2.readString(value, true);
      }
   }

   public static byte[] intToBytes4(int value) {
      byte[] result = new byte[4];
      ByteUtils2.writeInt(result, 0, (long)value);
      return result;
   }

   public static byte[] shortField(int tag, int value) {
      byte[] payload = new byte[6];
      ByteUtils2.writeShort(payload, 0, tag);
      ByteUtils2.writeShort(payload, 2, 2);
      ByteUtils2.writeShort(payload, 4, value);
      return payload;
   }

   public static byte[] longToBytes(long value) {
      byte[] bytes = new byte[8];
      ByteUtils2.writeLong(bytes, 0, value);
      return bytes;
   }

   /**
    * These readers all take a whole field and read its value after the four-byte tag and length
    * header.
    */
   public static double readDouble(byte[] source) {
      return Double.longBitsToDouble(ByteUtils2.readLong(source, 4, true));
   }

   public static long readLong(byte[] source) {
      return ByteUtils2.readLong(source, 4, true);
   }

   public static int readInt(byte[] source) {
      return ByteUtils2.readInt(source, 4);
   }

   public static int readShort(byte[] source) {
      return ByteUtils2.readShort(source, 4);
   }

   public static byte readByte(byte[] source) {
      return ByteUtils2.byteAt(source, 4);
   }

   public static boolean readBoolean(byte[] source) {
      // Only a byte of exactly 1 counts as true; 0, 2 and any other value read as false.
      return readByte(source) == 1;
   }

   public static CommandData decodeResult(byte[] source) {
      // The source is a whole field whose value must start with an int field, read from offset 4.
      byte[] firstPacket = readPacketAt(source, 4);
      if (firstPacket == null) {
         return null;
      } else {
         int result = readInt(firstPacket);
         // The string field must follow directly; if either field is missing the result is null.
         byte[] textPacket = readPacketAt(source, firstPacket.length + 4);
         if (textPacket == null) {
            return null;
         } else {
            String text = readString(textPacket);
            // The kept raw bytes are the entire outer value, from after the outer header to the
            // end of source.
            return new CommandData(result, text, java.util.Arrays.copyOfRange(source, 4, source.length));
         }
      }
   }
}
