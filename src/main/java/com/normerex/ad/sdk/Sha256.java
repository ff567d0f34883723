/*
 * Hashes a string to lower-case hex SHA-256, always 64 characters because each of the 32 digest
 * bytes becomes two hex digits.
 */
package com.normerex.ad.sdk;

import java.security.MessageDigest;

public class Sha256 {

	/**
	 * Lower-case hex SHA-256 of the UTF-8 bytes of text.
	 */
	public static String sha256(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(
					text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns each byte into an int from 0 to 255, so every byte prints as
				// exactly two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Checked exceptions from the digest lookup or the encoding are rethrown unchecked, so
			// callers need no try block.
			throw new RuntimeException(e);
		}
	}

}
