/*
 * Hashes strings into lowercase hex text and builds an app key token. generateAppKey puts the
 * partner code, device id and current time into a string of "|:|:|"-separated names and values. It
 * encrypts that string with a freshly generated AES key, then RSA-encrypts the key's Base64 text,
 * and joins the two results with the same separator.
 */
package com.evvinex.playparksdk.internal.utils.security;

import com.evvinex.playparksdk.internal.PlayparkSDKInternal;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encryption {

	public Encryption() {
	}

	public String sha256Encryption(String key) {
		StringBuffer sb = new StringBuffer();
		MessageDigest mDigest = null;
		try {
			mDigest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		mDigest.reset();
		// Uses the platform default charset, while md5 below encodes with UTF-8.
		byte[] result = mDigest.digest(key.getBytes());
		for (int i = 0; i < result.length; i++) {
			// Masking with 0xFF turns the signed byte into 0..255; byte -1 gives "ff", and byte 5
			// gives "5", which the loop pads to "05", so the result is always 64 hex characters.
			String temp = Integer.toHexString(0xFF & result[i]);
			while (temp.length() < 2) {
				temp = "0" + temp;
			}
			sb.append(temp);
		}
		return sb.toString();
	}

	/**
	 * Returns 32 lowercase hex characters, or an empty string if no MD5 digest is available.
	 */
	public String md5(final String s) {
		final String MD5 = "MD5";
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance(MD5);
			try {
				digest.update(s.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String generateAppKey() {
		RSAEncryption rsa = new RSAEncryption();
		AESEncryption aes = new AESEncryption();
		// With partner code P and device id D this reads
		// "playpark.app_key|:|:|partner_code|:|:|P|:|:|uuid|:|:|D|:|:|timestamp|:|:|" followed by
		// the epoch time in milliseconds.
		String source = "playpark.app_key|:|:|partner_code|:|:|" + PlayparkSDKInternal.INSTANCE.getPartnerCode()+ "|:|:|uuid|:|:|" + PlayparkSDKInternal.INSTANCE.getDeviceId() + "|:|:|timestamp|:|:|" + System.currentTimeMillis() + "";
		String keyAESString = aes.getKeyBase64();
		String key = "";
		String data = "";
		try {
			// the AES key travels RSA-encrypted, the payload AES-encrypted with it
			key = rsa.encrypt(keyAESString);
			data = aes.encrypt(keyAESString, source);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If encryption throws, the empty defaults remain, so the result can be the bare separator
		// with one or both parts missing.
		return key + "|:|:|" + data;
	}
}
