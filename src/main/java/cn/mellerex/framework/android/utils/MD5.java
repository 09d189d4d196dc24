/*
 * Hashes a string to a lowercase hex MD5 string.
 */
package cn.mellerex.framework.android.utils;

import java.security.MessageDigest;

/**
 * MD5 digest of a string's UTF-8 bytes.
 */
public class MD5 {

	/**
	 * 32 lowercase hex characters.
	 */
	public static String crypt(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking gives 0 to 255 and %02x pads, so byte 0x0a prints "0a" and every byte
				// gives two characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
