package ru.calbeto.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Шифрование запросов и ответов протокола: AES/CBC/PKCS5Padding, текст в Base64. Ключ дополняется
 * нулями до 32 байт, вектор - до 16 (как в util/AesCipher).
 */
public class Encryptor {

	private static Encryptor instance;

	public static synchronized Encryptor getInstance() {
		if (instance == null)
			instance = new Encryptor();
		return instance;
	}

	private static byte[] fit(byte[] source, int length) {
		byte[] result = new byte[length];
		System.arraycopy(source, 0, result, 0, Math.min(length, source.length));
		return result;
	}

	private static Cipher init(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(fit(key, 32), "AES"), new IvParameterSpec(fit(iv, 16)));
		return cipher;
	}

	/** Шифрует text (UTF-8) и возвращает Base64 без переносов строк. */
	public String encrypt(String text, String key, String iv) throws GeneralSecurityException, UnsupportedEncodingException {
		Cipher cipher = init(Cipher.ENCRYPT_MODE, key.getBytes("UTF-8"), iv.getBytes("UTF-8"));
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/** Расшифровывает Base64-текст encrypted и возвращает его как UTF-8. */
	public String decrypt(String encrypted, byte[] key, byte[] iv) throws GeneralSecurityException, UnsupportedEncodingException {
		Cipher cipher = init(Cipher.DECRYPT_MODE, key, iv);
		return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8");
	}
}
