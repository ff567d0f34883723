// Stand-in for ThinkAndroid's TAPreferenceConfig: a TAIConfig kept in SharedPreferences.
package com.ta.util.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each getPreferenceConfig call wraps the same "ta_config" preferences. Every set commits at once,
 * and loadConfig does nothing.
 */
public class TAPreferenceConfig implements TAIConfig {
	private final SharedPreferences prefs;

	private TAPreferenceConfig(Context context) {
		prefs = context.getSharedPreferences("ta_config", Context.MODE_PRIVATE);
	}

	public static TAIConfig getPreferenceConfig(Context context) {
		return new TAPreferenceConfig(context);
	}

	@Override
	public void loadConfig() {
		// SharedPreferences loads itself.
	}

	@Override
	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	@Override
	public void setString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	@Override
	public int getInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	@Override
	public void setInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	@Override
	public long getLong(String key, long defaultValue) {
		return prefs.getLong(key, defaultValue);
	}

	@Override
	public void setLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	@Override
	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	@Override
	public void setBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
