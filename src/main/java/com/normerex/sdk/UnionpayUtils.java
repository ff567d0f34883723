/*
 * Hands the transaction number tn and the mode to UnionPay's UPPayAssistEx.startPay from the given
 * activity, passing null for the two middle arguments.
 */
package com.normerex.sdk;

import android.app.Activity;

import com.unionpay.UPPayAssistEx;

public class UnionpayUtils {// 银联支付

	/** 交给银联插件支付, 结果由onActivityResult的pay_result返回; mode "00"正式 */
	public static void pay(Activity activity, String tn, String mode) {
		UPPayAssistEx.startPay(activity, null, null, tn, mode);
	}
}
