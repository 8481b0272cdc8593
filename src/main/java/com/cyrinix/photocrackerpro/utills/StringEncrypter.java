/*
 * Builds the AES key and the 16-byte initial vector once, in the constructor. Each encrypt or
 * decrypt call then makes its own Cipher from them, so one instance serves any number of calls,
 * and decrypt reverses encrypt.
 */
package com.cyrinix.photocrackerpro.utills;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request encoding EncyptConnector sends: AES/CBC/PKCS5Padding with the given key (16, 24 or
 * 32 bytes) and an initial vector made of the second value's bytes, padded with '0' or cut to 16
 * bytes as SMUtill pads the key; the cipher text travels as Base64.
 */
public class StringEncrypter {

	private final SecretKeySpec mKey;
	private final IvParameterSpec mIv;

	/**
	 * The key's length is checked only by Cipher.init, so a key that is not 16, 24 or 32 bytes
	 * throws from encrypt or decrypt, not here.
	 */
	public StringEncrypter(String key, String initialVector) throws Exception {
		mKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
		// Example: "abc" gives its three bytes followed by thirteen 0x30 bytes, and a value longer
		// than 16 bytes keeps only its first 16.
		byte[] iv = new byte[16];
		Arrays.fill(iv, (byte) 0x30);
		byte[] given = initialVector.getBytes("UTF-8");
		System.arraycopy(given, 0, iv, 0, Math.min(given.length, iv.length));
		mIv = new IvParameterSpec(iv);
	}

	public String encrypt(String value) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, mKey, mIv);
		return Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public String decrypt(String value) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, mKey, mIv);
		return new String(cipher.doFinal(Base64.decode(value, Base64.NO_WRAP)), "UTF-8");
	}
}
