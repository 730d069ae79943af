/*
 * AES in CBC mode with PKCS5 padding over UTF-8 text and Base64 ciphertext, using one Cipher
 * object that each call re-initialises with its own key and iv. Keys are fitted to 32 bytes and
 * ivs to 16 bytes by truncating or padding with zero bytes, the same way in all three methods, so
 * text from encrypt decrypts with either decrypt given the same key and iv.
 */
package ru.calbeto.taxi.driver.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private final Cipher cipher;
    static AesCipher instance;
    
    /**
     * Synchronized so concurrent first calls create one instance; the public constructor still
     * allows other instances.
     */
    public static synchronized AesCipher getInstance() throws NoSuchAlgorithmException, NoSuchPaddingException {
    	if (instance == null)
    		instance = new AesCipher();
    	return instance;
    }
    
    public AesCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
    	this.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    public String decrypt(String encryptedText, String key, String iv) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {

    	byte[] keyBytes = new byte[32];
    	byte[] stringBytes = key.getBytes("UTF-8");
    	// Copies at most 32 bytes: a longer UTF-8 key is cut and a shorter one leaves trailing
    	// zero bytes, e.g. a 40-byte key keeps its first 32.
    	System.arraycopy(stringBytes, 0, keyBytes, 0, Math.min(keyBytes.length, stringBytes.length));

    	SecretKeySpec keySpecification = new SecretKeySpec(keyBytes,"AES");

        byte[] ivBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 ,0, 0 ,0 ,0 ,0};
        byte[] stringIvBytes = iv.getBytes("UTF-8");
        // The iv is fitted to 16 bytes in the same way.
        System.arraycopy(stringIvBytes, 0, ivBytes, 0, Math.min(ivBytes.length, stringIvBytes.length));
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

        // Initialize the cipher for decryption
        cipher.init(Cipher.DECRYPT_MODE, keySpecification, ivSpec);
        
        byte[] encrypted = Base64.decode(encryptedText, Base64.DEFAULT);
        // Init and doFinal act on the shared cipher, so calls on one instance must not overlap
        // across threads; doFinal throws BadPaddingException when the key, iv or data do not
        // match.
        byte[] decrypted = cipher.doFinal(encrypted);

        return new String(decrypted, "UTF-8");
    }

    /** The text (UTF-8) encrypted into one line of Base64, the key and iv padded as decrypt pads them. */
    public String encrypt(String text, String key, String iv) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        init(Cipher.ENCRYPT_MODE, key.getBytes("UTF-8"), iv.getBytes("UTF-8"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /** decrypt with the key and iv given as bytes. */
    public String decrypt(String encryptedText, byte[] key, byte[] iv) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        init(Cipher.DECRYPT_MODE, key, iv);
        return new String(cipher.doFinal(Base64.decode(encryptedText, Base64.DEFAULT)), "UTF-8");
    }

    private void init(int mode, byte[] key, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException {
        // Arrays.copyOf truncates or zero-pads to the given length, matching the manual copy in
        // the string-key decrypt.
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 32), "AES"), new IvParameterSpec(Arrays.copyOf(iv, 16)));
    }
}
