/*
 * Reads device facts from Android system services and Build fields and returns each as a String.
 * Lookups that can throw are caught and give "" instead. nonNull() turns missing values into "".
 * The two WiFi-based helpers share wifiInfo() for the connection record. No state is kept, so each
 * call queries the system again.
 */
package com.normerex.ad.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device details for OperateManager's reports; "" where the device gives nothing.
 */
public class Util {

	public static String getPhoneType() {
		return nonNull(Build.MODEL);
	}

	public static String getSdkVersion() {
		return nonNull(Build.VERSION.RELEASE);
	}

	/** Carrier name: the network's, else the SIM's. */
	public static String getProvidersName(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String name = tm.getNetworkOperatorName();
			// A null or empty network operator name falls back to the SIM operator name.
			if (name == null || name.length() == 0) {
				name = tm.getSimOperatorName();
			}
			return nonNull(name);
		} catch (Exception e) {
			return "";
		}
	}

	/** "wifi", "mobile", or "" when not connected. */
	public static String getNetType(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// No active network, or one that is not yet connected, returns "" before the type
			// checks.
			if (info == null || !info.isConnected()) {
				return "";
			}
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return "wifi";
			}
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return "mobile";
			}
		} catch (Exception e) {
		}
		// Reached for any other network type, or when the lookup throws.
		return "";
	}

	public static String getMacAddress(Context context) {
		try {
			WifiInfo info = wifiInfo(context);
			return info == null ? "" : nonNull(info.getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	/** The WiFi address, else the first non-loopback IPv4 address. */
	public static String getIP(Context context) {
		try {
			WifiInfo info = wifiInfo(context);
			// A missing WiFi record is treated like address 0, meaning no WiFi address, so the
			// interface scan below runs.
			int ip = info == null ? 0 : info.getIpAddress();
			if (ip != 0) {
				return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "."
						+ (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
			}
		} catch (Exception e) {
		}
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface
					.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					// Skips loopback and IPv6 addresses. The first match in interface order wins.
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	/** "widthxheight" in pixels. */
	public static String getResolution(Context context) {
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			return dm.widthPixels + "x" + dm.heightPixels;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns null when the WiFi service is unavailable. Callers treat that as no WiFi.
	 */
	private static WifiInfo wifiInfo(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wm == null ? null : wm.getConnectionInfo();
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

}
