/*
 * Splits a raw payment result string into status, memo and result by finding key={ and the next
 * "};". A missing or non-numeric status becomes 0. getResult prefers memo over the built-in text
 * for known status codes.
 */
package com.normerex.sdk.alipay;

import android.text.TextUtils;

/** 解析支付宝返回的 resultStatus={..};memo={..};result={..} */
public class Result {
	private int resultStatus;
	private String memo, result;

	public Result(String raw) {
		try {
			resultStatus = Integer.parseInt(get(raw, "resultStatus"));
		} catch (NumberFormatException e) {
			// 0 matches no case in getResult, so with an empty memo the user text is "".
			resultStatus = 0;
		}
		memo = get(raw, "memo");
		result = get(raw, "result");
	}

	private static String get(String raw, String key) {
		// A null raw string or a missing key gives "".
		int s = raw == null ? -1 : raw.indexOf(key + "={");
		if (s < 0) return "";
		s += key.length() + 2;
		// The value runs to the next "};". The last field ends in "}" alone, so the last '}' is
		// used instead: for "memo={};result={ok}", result gives "ok".
		int e = raw.indexOf("};", s);
		if (e < 0) e = raw.lastIndexOf('}');
		// When the only '}' comes before the value start, e is less than s and the result is "".
		return e < s ? "" : raw.substring(s, e);
	}

	public int getResultStatus() {
		return resultStatus;
	}

	/** 给用户看的文字: memo, 为空时按状态码 */
	public String getResult() {
		if (!TextUtils.isEmpty(memo)) return memo;
		switch (resultStatus) {
		case 9000: return "支付成功";
		case 8000: return "正在处理中";
		case 4000: return "订单支付失败";
		case 6001: return "用户中途取消";
		case 6002: return "网络连接出错";
		default: return "";
		}
	}
}
