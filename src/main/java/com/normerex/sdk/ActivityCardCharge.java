/*
 * When created, places a card-payment order through HttpActionFactory.createOrder using order
 * fields inherited from BaseActivity, then judges the server reply itself. A successful reply
 * opens ActivityWapCharge with the pay URL, trade number and order number, hands the listener on
 * through a static setter, and finishes this activity. A refused reply shows the server's message
 * with its error code.
 */
package com.normerex.sdk;

import android.content.Intent;
import android.os.Bundle;

import com.normerex.sdk.utils.AppUtil;

import org.json.JSONObject;

public class ActivityCardCharge extends BaseActivity {// 充值卡充值: 下单(HttpActionFactory显示等待框)后打开网页支付

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// return_url is empty. "card" serves as both pay platform and pay channel, with "wap"
		// mode.
		action.createOrder(order_no, order_name, order_money, notify_url, "", "card", "card",
				"wap", access_token, username, order_extend, new HttpActionFactory.OnActionListener() {

					@Override
					public void onSuccess(String content) {
						try {
							JSONObject obj = new JSONObject(content);
							boolean success = obj.optBoolean("success");
							int error_code = obj.optInt("error_code");
							String msg = obj.optString("message");
							String pay_url = obj.optString("pay_url");
							String trade_no = obj.optString("trade_no");
							if (success) {
								Intent intent = new Intent(ActivityCardCharge.this, ActivityWapCharge.class);
								intent.putExtra("platform", 2);
								intent.putExtra("url", pay_url);
								intent.putExtra("trade_no", trade_no);
								intent.putExtra("order_number", order_no);
								// Set statically before the start so ActivityWapCharge has the
								// listener when it is created.
								ActivityWapCharge.setListener(listener);
								startActivityByParams(intent);
								// Finished so this activity does not stay underneath the payment
								// page.
								finish();
							} else {
								AppUtil.showDialog(ActivityCardCharge.this, msg, error_code);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Reached when the content is not valid JSON. The opt calls themselves
							// do not throw.
							AppUtil.showDialog(ActivityCardCharge.this, "解析json错误");
						}
					}
				});
	}
}
