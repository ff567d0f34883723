// Stand-in for ThinkAndroid's TALogger: writes through android.util.Log.
package com.ta.util;

import android.util.Log;

public class TALogger {
	public static void i(String tag, String message) {
		Log.i(tag, message);
	}

	public static void w(String tag, String message) {
		Log.w(tag, message);
	}
}
