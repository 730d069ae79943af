/*
 * Encrypts a text holding newlines and Cyrillic with a key shorter than 32 characters and a short
 * iv. It checks that the result is a single line that does not contain the plain text. It then
 * decrypts it back to the same text. encrypt takes the key and iv as strings, while decrypt takes
 * them as UTF-8 bytes.
 */
package ru.calbeto.taxi.driver.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AesCipher, as requests encrypt and replies decrypt, with a key and iv of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class EncryptorTest {

	private static final String KEY = "test key, shorter than 32";
	private static final String IV = "test iv";
	private static final String TEXT = "method=sr_single_value\nprocess=1\nvalue=Водитель\n";

	@Test
	public void encryptsToOneBase64LineThatDecryptsBack() throws Exception {
		String encrypted = AesCipher.getInstance().encrypt(TEXT, KEY, IV);
		assertFalse(encrypted.contains("\n"));
		assertFalse(encrypted.contains("Водитель"));
		assertEquals(TEXT, AesCipher.getInstance().decrypt(encrypted, KEY.getBytes("UTF-8"), IV.getBytes("UTF-8")));
	}
}
