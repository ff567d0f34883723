// Stand-in for UnionPay's UPPayAssistEx: asks for the plugin's screen (action PAY_ACTION, extras
// "tn" and "mode", request code REQUEST_CODE); nothing here answers it. Returns 0, or -1 when no
// screen takes the action, as the real call does when the plugin is missing.
package com.unionpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

public class UPPayAssistEx {
	public static final String PAY_ACTION = "com.unionpay.uppay.PAY";
	public static final int REQUEST_CODE = 10;

	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		Intent intent = new Intent(PAY_ACTION);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		try {
			activity.startActivityForResult(intent, REQUEST_CODE);
			return 0;
		} catch (ActivityNotFoundException e) {
			return -1;
		}
	}
}
