/*
 * Encrypts and decrypts byte or text payloads with AES under one fixed transformation string, and
 * creates fresh random 128-bit keys. The String and Base64 overloads decode their inputs with
 * Base64.DEFAULT and pass them on to the byte-array methods. Those methods build a new key spec
 * and Cipher on each call, so an instance holds no state and keys are always supplied by the
 * caller.
 */
package com.evvinex.playparksdk.internal.utils.security;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESEncryption {
	/**
	 * Passed to KeyGenerator.init, so each generated key is 16 bytes long.
	 */
	public static final int KEY_SIZE = 128; //bit
	public static final String DEFAULT_X_FORM = "AES/ECB/PKCS7Padding";

	public byte[] decrypt(final String keyBase64, final String encryptedMessageBase64) throws Exception {
		return decrypt(Base64.decode(keyBase64, Base64.DEFAULT), Base64.decode(encryptedMessageBase64, Base64.DEFAULT));
	}

	public byte[] decrypt(final byte[] keyBytes, final String encryptedMessageBase64) throws Exception {
		return decrypt(keyBytes, Base64.decode(encryptedMessageBase64, Base64.DEFAULT));
	}

	public byte[] decrypt(final byte[] keyBytes, final byte[] encryptedMessageBytes) throws Exception {
		// The key bytes must be a length AES accepts (16, 24 or 32); any other length makes
		// cipher.init throw.
		final SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, DEFAULT_X_FORM);
		final Cipher cipher = Cipher.getInstance(DEFAULT_X_FORM);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		// Input must be a whole number of 16-byte blocks with valid padding, so a wrong key or
		// corrupted data usually makes doFinal throw rather than return garbage.
		return cipher.doFinal(encryptedMessageBytes);
	}

	public String encrypt(final String keyBase64, final String message) throws Exception {
		return encrypt(Base64.decode(keyBase64, Base64.DEFAULT), message);
	}

	public String encrypt(final byte[] keyBytes, final String message) throws Exception {
		// With PKCS7 padding the output grows to the next multiple of 16 bytes: a 20-byte message
		// gives 32 bytes, and a 16-byte message also gives 32.
		final byte[] encrypted = encrypt(keyBytes, message.getBytes("UTF-8"));
		// Base64.DEFAULT wraps lines and ends with a newline; the decode calls above use the same
		// flag, so they accept that form.
		return Base64.encodeToString(encrypted, Base64.DEFAULT);
	}

	public byte[] encrypt(final byte[] keyBytes, final byte[] messageBytes) throws Exception {
		final SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, DEFAULT_X_FORM);
		final Cipher cipher = Cipher.getInstance(DEFAULT_X_FORM);
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		return cipher.doFinal(messageBytes);
	}

	public String getKeyBase64() {
		final byte[] keyBytes = getKeyBytes();
		// Null here means key generation failed in getKeyBytes.
		if (keyBytes != null) return Base64.encodeToString(keyBytes, Base64.DEFAULT);
		else return null;
	}

	@SuppressLint("TrulyRandom")
	public byte[] getKeyBytes() {
		try {
			final KeyGenerator kgen = KeyGenerator.getInstance("AES");
			final SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			kgen.init(KEY_SIZE, sr);
			final SecretKey key = kgen.generateKey();
			// getEncoded returns the raw key bytes, which getKeyBase64 turns into text.
			return key.getEncoded();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when an algorithm lookup fails, so callers must handle a null key.
		return null;
	}
}
