/*
 * XORs a byte array in place with a repeating key, then decodes it through ByteUtils2.readString
 * as modified UTF-8, with the windows-1251 fallback.
 */
package ru.calbeto.taxi.driver.util;

public final class XorText {
	
	public static final byte[] EMPTY_KEY = new byte[] {};

	public static final String xorToString(byte[] src) {
		return xorToString(src, EMPTY_KEY);
	}

	public static final String xorToString(byte[] src, byte[] key) {
		for (int i = 0; i < src.length; i++) {
			byte b = (byte)( key[i % key.length]);
			// src is overwritten in place. Key bytes repeat by index modulo key length, so a
			// 3-byte key applies its byte 0 again at index 3.
			src[i] ^= b;
		}
		return ByteUtils2.readString(src, true);
	}

}
