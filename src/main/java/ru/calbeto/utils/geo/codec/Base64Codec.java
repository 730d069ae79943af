/*
 * Delegates to android.util.Base64 with DEFAULT flags; input that is not valid Base64 makes it
 * throw IllegalArgumentException.
 */
package ru.calbeto.utils.geo.codec;

import android.util.Base64;

/**
 * Декодирование Base64 (стандартный алфавит, переносы строк допускаются).
 */
public final class Base64Codec {

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
