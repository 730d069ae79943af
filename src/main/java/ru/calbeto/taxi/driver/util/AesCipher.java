package ru.calbeto.taxi.driver.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private final Cipher cipher;
    static AesCipher instance;
    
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
    	System.arraycopy(stringBytes, 0, keyBytes, 0, Math.min(keyBytes.length, stringBytes.length));

    	SecretKeySpec keySpecification = new SecretKeySpec(keyBytes,"AES");

        byte[] ivBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 ,0, 0 ,0 ,0 ,0};
        byte[] stringIvBytes = iv.getBytes("UTF-8");
        System.arraycopy(stringIvBytes, 0, ivBytes, 0, Math.min(ivBytes.length, stringIvBytes.length));
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

        // Initialize the cipher for decryption
        cipher.init(Cipher.DECRYPT_MODE, keySpecification, ivSpec);
        
        byte[] encrypted = Base64.decode(encryptedText, Base64.DEFAULT);
        byte[] decrypted = cipher.doFinal(encrypted);

        return new String(decrypted, "UTF-8");
    }
}
