// Stand-in for Heepay's HeepayServiceHelper: no Heepay service here, so pay answers the handler
// at once with message what 1048579 whose obj is {"bill_status":0} (closed, unpaid) unless a
// test's own setBillStatus call set another status (1 paid, -1 failed).
package com.calnolor.heepay.service;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class HeepayServiceHelper {
	public static final int RESULT_WHAT = 1048579;
	private static volatile int billStatus;

	public HeepayServiceHelper(Activity activity) {
	}

	public void pay(Bundle payInfo, Handler handler, int requestCode) {
		handler.sendMessage(MessageUtil.getMessage(RESULT_WHAT, "{\"bill_status\":" + billStatus + "}"));
	}

	/** For tests: the bill_status later payments report. */
	public static void setBillStatus(int status) {
		billStatus = status;
	}
}
