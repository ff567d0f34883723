/*
 * Signs text with SHA1withRSA using a Base64 PKCS#8 private key and returns the signature as
 * single-line Base64.
 */
package com.normerex.sdk.alipay;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class Rsa {
	/** SHA1withRSA签名, privateKey为Base64的PKCS#8私钥; 失败时返回null */
	public static String sign(String content, String privateKey) {
		try {
			// Any failure, such as an unreadable key string, is swallowed and gives null.
			// AppUtil.sign then stores that null as sign.
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initSign(key);
			s.update(content.getBytes(StandardCharsets.UTF_8));
			// NO_WRAP keeps line breaks out of the signature. DEFAULT would insert them.
			return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}
}
