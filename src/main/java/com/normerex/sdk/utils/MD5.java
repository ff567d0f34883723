/*
 * Hashes the string's UTF-8 bytes with MessageDigest and turns any checked exception into a
 * RuntimeException.
 */
package com.normerex.sdk.utils;

import java.security.MessageDigest;

public class MD5 {
	/** 小写十六进制MD5 */
	public static String MD5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				// & 0xff gives 0 to 255 and %02x pads one-digit values, so byte 10 becomes 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
