package ru.calbeto.taxi.driver.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.calbeto.utils.Encryptor;

/** Encryptor (requests) and AesCipher (registration replies) with a key and iv of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class EncryptorTest {

	private static final String KEY = "test key, shorter than 32";
	private static final String IV = "test iv";
	private static final String TEXT = "method=sr_single_value\nprocess=1\nvalue=Водитель\n";

	@Test
	public void encryptsToOneBase64LineThatDecryptsBack() throws Exception {
		String encrypted = Encryptor.getInstance().encrypt(TEXT, KEY, IV);
		assertFalse(encrypted.contains("\n"));
		assertFalse(encrypted.contains("Водитель"));
		assertEquals(TEXT, Encryptor.getInstance().decrypt(encrypted, KEY.getBytes("UTF-8"), IV.getBytes("UTF-8")));
	}

	@Test
	public void aesCipherReadsWhatEncryptorWrites() throws Exception {
		// Both pad the key to 32 bytes and the iv to 16 with zeros.
		String encrypted = Encryptor.getInstance().encrypt(TEXT, KEY, IV);
		assertEquals(TEXT, AesCipher.getInstance().decrypt(encrypted, KEY, IV));
	}
}
