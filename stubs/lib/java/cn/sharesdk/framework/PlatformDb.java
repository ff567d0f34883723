// Stand-in for ShareSDK's PlatformDb: a platform's stored account (token, user id, expiry, extras).
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps values as strings in memory, and an unset expiry reads as 0.
 */
public class PlatformDb {
	private final Map<String, String> values = new HashMap<String, String>();

	public synchronized String get(String key) {
		return values.get(key);
	}

	public synchronized void put(String key, String value) {
		values.put(key, value);
	}

	public String getToken() {
		return get("token");
	}

	public void putToken(String token) {
		put("token", token);
	}

	public String getUserId() {
		return get("userId");
	}

	public void putUserId(String userId) {
		put("userId", userId);
	}

	public long getExpiresTime() {
		String v = get("expiresTime");
		return v == null ? 0L : Long.parseLong(v);
	}

	public void putExpiresTime(long expiresTime) {
		put("expiresTime", String.valueOf(expiresTime));
	}

	synchronized void clear() {
		values.clear();
	}
}
