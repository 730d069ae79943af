/*
 * Big-endian byte-array codecs: fixed-width integer, long and double readers and writers at a
 * caller-given offset, hex-string parsing, and string conversion using either Java's modified
 * UTF-8 or windows-1251. The two string paths mirror each other: encodeString strips the 2-byte
 * length prefix that DataOutputStream.writeUTF adds, and readString puts one back before calling
 * DataInputStream.readUTF. Only readString checks bounds, so in every other method an offset too
 * close to the array end throws ArrayIndexOutOfBoundsException.
 */
package ru.calbeto.taxi.driver.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class ByteUtils2 {

    /**
     * Maps a lowercase hex digit to its value, and 'g' yields 16. Uppercase letters and any other
     * char yield 0, so callers must lower-case their input first, as hexToBytes does.
     */
    public static byte hexDigitValue(char ch) {
        switch (ch) {
            case '0':
                return 0;
            case '1':
                return 1;
            case '2':
                return 2;
            case '3':
                return 3;
            case '4':
                return 4;
            case '5':
                return 5;
            case '6':
                return 6;
            case '7':
                return 7;
            case '8':
                return 8;
            case '9':
                return 9;
            case 'a':
                return 0xA;
            case 'b':
                return 0xB;
            case 'c':
                return 0xC;
            case 'd':
                return 0xD;
            case 'e':
                return 0xE;
            case 'f':
                return 0xF;
            case 'g':
                return 16;
        }
        return 0;
    }

    public static byte byteAt(byte[] bytes, int startingAt) {
        return (byte) (bytes[startingAt] & (byte) 0xFF);
    }

    /**
     * Each byte is masked with 0xFF so a negative byte does not sign-extend, which keeps the
     * result in 0..65535. For bytes 0x12 0x34, big-endian gives 0x1234 (4660) and little-endian
     * gives 0x3412 (13330).
     */
    public static int readUnsignedShort(byte[] bytes,
                                        int startingAt,
                                        boolean bigEndian) {
        int result;
        if (bigEndian) {
            result = ((0xFF & bytes[startingAt]) << 8) |
                    (0xFF & bytes[startingAt + 1]);
        } else {
            result = (0xFF & bytes[startingAt]) |
                    ((0xFF & bytes[startingAt + 1]) << 8);
        }
        return result;
    }

    /**
     * Returns null when the range runs past the array. Trailing zero bytes are dropped first, so a
     * zero-padded field {'a','b',0,0} with len 4 decodes as "ab". The windows-1251 decode at the
     * end runs when isUtf8 is false and also when the UTF-8 path throws.
     */
    public static String readString(byte[] bytes, int startingAt, int len, boolean isUtf8) {
        if (bytes.length < startingAt + len) {
            return null;
        }
        // drop trailing zero bytes
        while (len > 0)
            if (bytes[startingAt + len - 1] == 0)
                len--;
            else
                break;

        if (isUtf8) {
            try {
                // prepend the 2-byte length expected by DataInputStream.readUTF
                byte[] newBuf = new byte[len + 2];
                writeShort(newBuf, 0, len);
                System.arraycopy(bytes, startingAt, newBuf, 2, len);
                ByteArrayInputStream bytein = new ByteArrayInputStream(newBuf);
                DataInputStream in = new DataInputStream(bytein);
                // readUTF throws on malformed modified UTF-8, and the catch sends control on to
                // the windows-1251 decode instead of out of the method.
                String rc = in.readUTF();
                return rc;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new String(bytes, startingAt, len, java.nio.charset.Charset.forName("windows-1251"));
    }

    public static String readString(byte[] bytes, boolean isUtf8) {
        return readString(bytes, 0, bytes.length, isUtf8);
    }

    public static void writeByte(byte[] bytes, int offsetStart, int data) {
        bytes[offsetStart] = (byte) (data & 0xFF);
    }

    /**
     * Writes the low 32 bits of data, most significant first, and drops any higher bits;
     * 0x01020304 becomes 01 02 03 04 at offsetStart.
     */
    public static void writeInt(byte[] bytes, int offsetStart, long data) {
        bytes[offsetStart++] = (byte) ((data >> 24) & 0xFF);
        bytes[offsetStart++] = (byte) ((data >> 16) & 0xFF);
        bytes[offsetStart++] = (byte) ((data >> 8) & 0xFF);
        bytes[offsetStart++] = (byte) (data & 0xFF);
    }

    /* Converts a Java string to cp1251 bytes, one per char, mapping Cyrillic letters to their codes by hand */
    public static byte[] encodeCp1251(String s) {
        // The loop below overwrites bt at the same index i as the char. That relies on the
        // standard encoder producing exactly one byte per char.
        byte[] bt = s.getBytes(java.nio.charset.Charset.forName("windows-1251"));
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case 1025:
                    bt[i] = -88;
                    break; //Ё
                case 1028:
                    bt[i] = -86;
                    break; //Є
                case 1030:
                    bt[i] = -78;
                    break; //І
                case 1031:
                    bt[i] = -81;
                    break; //Ї
                case 1105:
                    bt[i] = -72;
                    break; //ё
                case 1108:
                    bt[i] = -70;
                    break; //є
                case 1110:
                    bt[i] = -77;
                    break; //і
                case 1111:
                    bt[i] = -65;
                    break; //ї
                case 1168:
                    bt[i] = -91;
                    break; //Ґ
                case 1169:
                    bt[i] = -76;
                    break; //ґ
                default:
                    // The range is contiguous: 'я' (1103) becomes 1103 - 1040 + 192 = 255, which
                    // is stored as byte -1.
                    if (ch >= 1040 && ch <= 1103) //А..я
                        bt[i] = (byte) (ch - 1040 + 192); //А is starting point in cp1251
            }

        }
        return bt;
    }

    /**
     * Returns an empty array for any text that FormatUtils.isBlankString reports blank. writeUTF
     * throws when the encoded form exceeds 65535 bytes; that case, like any other failure on the
     * UTF-8 path, falls back to encodeCp1251.
     */
    public static byte[] encodeString(String text, boolean utf8) {
        if (FormatUtils.isBlankString(text)) {
            return new byte[0];
        }

        if (utf8) {
            try {
                ByteArrayOutputStream byteout = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(byteout);
                out.writeUTF(text);
                byte[] newBuf = byteout.toByteArray();
                // strip the 2-byte length written by writeUTF
                byte[] data = new byte[newBuf.length - 2];
                System.arraycopy(newBuf, 2, data, 0, newBuf.length - 2);
                return data;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return encodeCp1251(text);
    }

    /**
     * Despite the name, the value is read big-endian and unsigned, in the range 0..65535.
     */
    public static int readShort(byte[] bytes, int startingAt) {
        return readUnsignedShort(bytes, startingAt, true);
    }

    /**
     * Assembles eight bytes, most significant first. Each byte is masked with 0xFF before widening
     * so a negative byte cannot fill the higher bits with ones.
     */
    public static long readLong(byte[] bytes, int startingAt, boolean bigEndian) {
        return ((long) (0xFF & bytes[startingAt]) << 56) |
                ((long) (0xFF & bytes[startingAt + 1]) << 48) |
                ((long) (0xFF & bytes[startingAt + 2]) << 40) |
                ((long) (0xFF & bytes[startingAt + 3]) << 32) |
                ((long) (0xFF & bytes[startingAt + 4]) << 24) & ((long) 0xFFFFFFFF << 24) |
                ((long) (0xFF & bytes[startingAt + 5]) << 16) & ((long) 0xFFFFFF << 16) |
                ((long) (0xFF & bytes[startingAt + 6]) << 8) & ((long) 0xFFFF << 8) |
                ((0xFF & (long) bytes[startingAt + 7])) & 0xFF;
    }

    /**
     * Writes the low 16 bits big-endian, which is the length-prefix layout that readString builds
     * for DataInputStream.readUTF.
     */
    public static void writeShort(byte[] bytes, int offsetStart, int data) {
        bytes[offsetStart] = (byte) ((data >> 8) & 0xFF);
        bytes[offsetStart + 1] = (byte) (data & 0xFF);
    }

    /**
     * Inverse of readLong: writes eight bytes, most significant first.
     */
    public static void writeLong(byte[] bytes, int offsetStart, long data) {
        bytes[offsetStart++] = (byte) ((data >> 56) & 0xFF);
        bytes[offsetStart++] = (byte) ((data >> 48) & 0xFF);
        bytes[offsetStart++] = (byte) ((data >> 40) & 0xFF);
        bytes[offsetStart++] = (byte) ((data >> 32) & 0xFF);
        bytes[offsetStart++] = (byte) ((data >> 24) & 0xFF);
        bytes[offsetStart++] = (byte) ((data >> 16) & 0xFF);
        bytes[offsetStart++] = (byte) ((data >> 8) & 0xFF);
        bytes[offsetStart++] = (byte) (data & 0xFF);
    }

    /**
     * Accepts only lowercase hex digits, which is why hexToBytes lower-cases its input before
     * testing each char.
     */
    private static boolean isHexDigit(char ch) {
        String digits = "0123456789abcdef";
        digits = digits.toLowerCase();
        return digits.contains("" + ch);
    }

    /**
     * Every non-hex character is skipped, so separators are allowed: "0A:ff" yields the digits 0,
     * a, f, f and the bytes {0x0A, 0xFF}. Digits alternate between high and low nibble by the
     * parity of count, and strPos advances only after a low nibble. The final copy keeps just the
     * completed bytes.
     */
    public static byte[] hexToBytes(String str) {
        byte[] bytes = new byte[str.length() / 2];
        int count = 0;
        int strPos = 0;
        str = str.toLowerCase();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (isHexDigit(c)) {
                if ((count & 1) == 0) { // high nibble
                    bytes[strPos] = (byte) ((hexDigitValue(c) << 4) & (byte) 0xFF);
                } else { // low nibble
                    bytes[strPos] |= (byte) (hexDigitValue(c) & (byte) 0xFF);
                    strPos++;
                }
                // count hex digits
                count++;
            }
        }

        byte[] newBuf = new byte[strPos];
        for (int i = 0; i < newBuf.length; i++) {
            newBuf[i] = bytes[i];
        }
        return newBuf;
    }

    /**
     * Signed big-endian 32-bit read; for example, bytes FF FF FF FE give -2.
     */
    public static int readInt(byte[] bytes, int startingAt) {
        return ((0xFF & bytes[startingAt]) << 24) & 0xFF000000 |
                ((0xFF & bytes[startingAt + 1]) << 16) & 0xFF0000 |
                ((0xFF & bytes[startingAt + 2]) << 8) & 0xFF00 |
                (0xFF & bytes[startingAt + 3]);
    }

    /**
     * Reinterprets the eight big-endian bytes as the bits of an IEEE 754 double.
     */
    public static double readDouble(byte[] bytes, int startingAt) {
        return Double.longBitsToDouble(readLong(bytes, startingAt, true));
    }

}
