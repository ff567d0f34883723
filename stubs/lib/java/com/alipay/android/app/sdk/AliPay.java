// Stand-in for the Alipay SDK's AliPay: no Alipay here, so pay answers a user cancel unless a
// test's own setResult call gave another answer.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	private static final String CANCEL = "resultStatus={6001};memo={用户取消};result={}";
	private static volatile String result;

	public AliPay(Activity activity, Handler handler) {
	}

	public String pay(String orderInfo) {
		String r = result;
		return r != null ? r : CANCEL;
	}

	/** For tests: the answer every later pay gives; null restores the cancel. */
	public static void setResult(String value) {
		result = value;
	}
}
