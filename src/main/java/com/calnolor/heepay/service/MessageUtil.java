/*
 * Builds Android Message objects taken from the platform's shared pool, putting the state code in
 * what and, optionally, a string, a ReturnValue's message or its return object in obj.
 */
package com.calnolor.heepay.service;

import android.os.Message;

import com.calnolor.heepaysdk.common.ReturnValue;

public class MessageUtil {

	/**
	 * Holds the most recently built message; each factory call replaces it.
	 */
	private static Message msg;

	public static Message getMessage(int state) {
		msg = Message.obtain();
		msg.what = state;
		return msg;
	}

	public static Message getMessage(int state, String info) {
		msg = Message.obtain();
		msg.what = state;
		msg.obj = info;
		return msg;
	}

	public static Message getMessage(int state, ReturnValue info) {
		msg = Message.obtain();
		msg.what = state;
		msg.obj = info.getMessage();
		return msg;
	}

	public static Message getReturnInfo(int state, ReturnValue info) {
		msg = Message.obtain();
		msg.what = state;
		msg.obj = info.getReturnObject();
		return msg;
	}
}
