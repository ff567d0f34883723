// Stand-in for ThinkAndroid's TAIConfig: a key-value settings store.
package com.ta.util.config;

/**
 * Typed reads by key with defaults, and matching writes.
 */
public interface TAIConfig {
	void loadConfig();

	String getString(String key, String defaultValue);

	void setString(String key, String value);

	int getInt(String key, int defaultValue);

	void setInt(String key, int value);

	long getLong(String key, long defaultValue);

	void setLong(String key, long value);

	boolean getBoolean(String key, boolean defaultValue);

	void setBoolean(String key, boolean value);
}
