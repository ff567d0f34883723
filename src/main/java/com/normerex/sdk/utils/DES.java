/*
 * The constructor derives the DES key once; encrypt and decrypt each create their own Cipher from
 * that key, so calls share no cipher state and one instance can serve many calls.
 */
package com.normerex.sdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** DES/ECB/PKCS5Padding, 密钥取key的前8个字节(不足补0), 密文为Base64 */
public class DES {
	private final SecretKeySpec key;

	public DES(String key) {
		// Bytes are counted, not characters: a key of five three-byte UTF-8 characters keeps two
		// whole characters and two bytes of the third.
		this.key = new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES");
	}

	public String encrypt(String text) throws Exception {
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, key);
		return Base64.encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}

	public String decrypt(String text) throws Exception {
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, key);
		return new String(c.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
	}
}
