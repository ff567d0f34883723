/*
 * Each getter fetches TelephonyManager afresh through tm and maps both a null value and any
 * exception to "". Callers therefore always get a non-null string and only need an isEmpty check,
 * with no try block of their own.
 */
package com.normerex.sdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimUtil {

	private static TelephonyManager tm(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** 本机号码, 取不到时为"" */
	public static String getPhoneNumber(Context context) {
		try {
			String s = tm(context).getLine1Number();
			return s == null ? "" : s;
		} catch (Exception e) { // 无权限或无SIM卡
			return "";
		}
	}

	/** SIM卡国家码, 取不到时为"" */
	public static String getCountry(Context context) {
		try {
			String s = tm(context).getSimCountryIso();
			return s == null ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}
}
