/*
 * RSA-encrypts messages with a public key built from embedded Base64 modulus and exponent
 * constants and returns Base64 text. It can also decrypt bytes with a private key that the caller
 * supplies. The encrypt overloads chain from String to UTF-8 bytes, then to the default
 * transformation, then to the embedded key, then to the cipher. A null message returns null before
 * any key or cipher is created.
 */
package com.evvinex.playparksdk.internal.utils.security;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RSAEncryption {
	private static final String PUBLIC_KEY_MODULUS = "z/mSoJN9fLcdrLb9FaNJC1i1ACr1jDdYkPL+G+FVAsBZWvhkO3l8kv8tdeN46GPEho3hHvQRGkhqBf+LEoLCARDvh10Zi3K0IhQcHCDtzjtUtc3dIU5RCmDvL1xbU3htSFEvYLbfUl9dJ6k/jkJmA4trZPh8Av/+zv/9mKttzK0=";
	private static final String PUBLIC_KEY_EXPONENT = "AQAB";
	/**
	 * OAEP padding caps the plaintext at the modulus length in bytes minus the padding overhead,
	 * and doFinal throws on longer input.
	 */
	private static final String DEFAULT_X_FORM = "RSA/ECB/OAEPPadding";

	/**
	 * xForm must match the transformation used to encrypt, or doFinal fails.
	 */
	public byte[] decrypt(final byte[] encryptedMessageBytes, final PrivateKey privateKey, final String xForm) throws Exception {
		final Cipher cipher = Cipher.getInstance(xForm);
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		return cipher.doFinal(encryptedMessageBytes);
	}

	public String encrypt(final String message) throws Exception {
		return encrypt(message, DEFAULT_X_FORM);
	}

	public String encrypt(final String message, final String xForm) throws Exception {
		return message == null ? null : encrypt(message.getBytes("UTF-8"), xForm);
	}

	public String encrypt(final byte[] messageBytes) throws Exception {
		return encrypt(messageBytes, DEFAULT_X_FORM);
	}

	public String encrypt(final byte[] messageBytes, final String xForm) throws Exception {
		// Base64.DEFAULT output contains line breaks and a trailing newline.
		return messageBytes == null ? null : Base64.encodeToString(encrypt(messageBytes, getPublicKey(), xForm), Base64.DEFAULT);
	}

	@SuppressLint("TrulyRandom")
	public byte[] encrypt(final byte[] messageBytes, final PublicKey publicKey, final String xForm) throws Exception {
		final Cipher cipher = Cipher.getInstance(xForm);
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// OAEP padding is randomized, so encrypting the same message twice gives different
		// ciphertexts.
		return cipher.doFinal(messageBytes);
	}

	public PublicKey getPublicKey() throws Exception {
		final byte[] modulus = PUBLIC_KEY_MODULUS.getBytes();
		final byte[] exponent = PUBLIC_KEY_EXPONENT.getBytes();
		// BigInteger(1, ...) reads the decoded bytes as an unsigned big-endian number, so a
		// leading byte of 0x80 or more does not make the modulus negative.
		final RSAPublicKeySpec keySpec = new RSAPublicKeySpec(new BigInteger(1, Base64.decode(modulus, Base64.DEFAULT)), new BigInteger(1, Base64.decode(exponent, Base64.DEFAULT)));
		return KeyFactory.getInstance("RSA").generatePublic(keySpec);
	}
}
