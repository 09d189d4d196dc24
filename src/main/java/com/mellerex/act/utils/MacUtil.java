/*
 * Computes an HMAC-SHA1 of data under key, both taken as UTF-8, and returns it as lowercase hex.
 */
package com.mellerex.act.utils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 生成合作方页面的accessToken（消息认证码）
 * 
 */
public class MacUtil {
	private static final String ALGORITHM = "HmacSHA1";

	/**
	 * 用key对data做HmacSHA1，结果为小写十六进制字符串，可直接拼在url中
	 * 
	 * @param data
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static String genMac(String data, String key) throws Exception {
		Mac mac = Mac.getInstance(ALGORITHM);
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM));
		byte[] bytes = mac.doFinal(data.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			// & 0xff keeps negative bytes from being sign-extended. Each byte becomes two digits,
			// so the 20-byte SHA-1 MAC gives 40 characters.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
