/*
 * Shows the outcome of a payment once the platform flow returns. onCreate reads the platform,
 * order and trade numbers and amount from the launching intent, then findOrder asks the server for
 * the trade's status through action.payStatus. On success the shared listener is told at once. On
 * pending, failure or timeout the message is shown, and the state and errorNum fields are kept
 * until exit runs from the close button or back key, which then reports to the listener. errorNum
 * depends on both the platform number and the returned pay_status.
 */
package com.normerex.sdk;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.normerex.sdk.utils.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityResult extends BaseActivity {
	
	/**
	 * Looks up a resource id of the given type ("layout", "id") by name in the host package, so
	 * the SDK needs no generated R class.
	 */
	public int getId(String id, String name) {
		return AppUtil.getId(ActivityResult.this, name, id, getPackageName());
	}

	int pay_platform;// 支付平台
	String money;// 支付金额
	String trade_no;// 交易号
	String order_number;// 订单号
	String msg;// 信息提示
	TextView tv_msg;
	Button btn_close;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getId("layout", "syrevo_pay_result"));

		tv_msg = (TextView) findViewById(getId("id", "tv_money"));
		btn_close = (Button) findViewById(getId("id", "syrevo_btn_login"));
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exit();
			}
		});
		// platform defaults to 0 when the extra is absent, which selects the first branch of each
		// errorNum table below.
		pay_platform = getIntent().getIntExtra("platform", 0);
		order_number = getIntent().getStringExtra("order_number");
		trade_no = getIntent().getStringExtra("trade_no");
		msg = getIntent().getStringExtra("msg");
		money = getIntent().getStringExtra("money");


		findOrder(trade_no);
	}

	/**
	 * 0 means nothing to report on exit, 1 means failed or timed out, 2 means pending; set only in
	 * findOrder and read by exit.
	 */
	int state = 0;// 支付状态
	int errorNum = 0;

	void findOrder(final String trade_no) {
		loading("正在处理支付结果...");

		action.payStatus(trade_no, new HttpActionFactory.OnActionListener() {

			@Override
			public void onSuccess(String content) {

				hideLoading();

				// Code for the success case, chosen by platform; for example platform 3 gives
				// 8000. A platform outside 0 to 6 keeps the previous value, initially 0.
				if (pay_platform == 0) {
					errorNum = 110;
				} else if (pay_platform == 1) {
					errorNum = 112;
				} else if (pay_platform == 2) {
					errorNum = 116;
				}else if (pay_platform == 3) {
					errorNum = 8000;
				}else if (pay_platform == 4) {
					errorNum = 8005;
				}else if (pay_platform == 5) {
					errorNum = 9001;
				}else if (pay_platform == 6) {
					errorNum = 11000; 
				}

				try {

					JSONObject json = new JSONObject(content);
					// optInt returns 0 when pay_status is missing, so a reply without it is
					// handled as pending.
					int pay_status = json.optInt("pay_status");
					if (pay_status == 1) {// 成功

						if (listener != null) {
							JSONObject jsonRes = new JSONObject();

							try {
								jsonRes.put("state", true);
								jsonRes.put("errorNum", errorNum);
								jsonRes.put("msg", "支付成功");
								jsonRes.put("money", money);

								// The screen is finished and AppUtil.clearActivity is called
								// before the listener is told, so the success report comes after
								// the SDK screens are asked to close.
								finish();
								AppUtil.clearActivity();
								listener.onSuccess(jsonRes.toString());

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					} else {
						String msg = "";
						switch (pay_status) {
						case 0:// 待处理
						{
							if (pay_platform == 0) {
								errorNum = 4011;
							} else if (pay_platform == 1) {
								errorNum = 1101;
							} else if (pay_platform == 2) {
								errorNum = 118;
							}else if (pay_platform == 3) {
								errorNum = 8002;
							}else if (pay_platform == 4) {
								errorNum = 8006;
							}else if (pay_platform == 5) {
								errorNum = 9002;
							}else if (pay_platform == 6) {
								errorNum = 11002;
							}
							msg = "支付处理中(" + errorNum + ")";
							state = 2;

							// A pending payment is also reported to the server as abnormal, with
							// the same message the user sees.
							action.submitAbnormalOrder(order_number, trade_no, msg);

						}
							break;
						case 2:// 失败
						{
							if (pay_platform == 0) {
								errorNum = 4006;
							} else if (pay_platform == 1) {
								errorNum = 113;
							} else if (pay_platform == 2) {
								errorNum = 117;
							}else if (pay_platform == 3) {
								errorNum = 8001;
							}else if (pay_platform == 4) {
								errorNum = 8004;
							}else if (pay_platform == 5) {
								errorNum = 9000;
							}else if (pay_platform == 6) {
								errorNum = 11001;
							}
								
							msg = "支付失败(" + errorNum + ")";
							state = 1;
						}
							break;
						case 3:// 超时
						{
							if (pay_platform == 0) {
								errorNum = 4012;
							} else if (pay_platform == 1) {
								errorNum = 1102;
							} else if (pay_platform == 2) {
								errorNum = 119;
							}else if (pay_platform == 3) {
								errorNum = 8003;
							}else if (pay_platform == 4) {
								errorNum = 8007;
							}else if (pay_platform == 5) {
								errorNum = 9003;
							}else if (pay_platform == 6) {
								errorNum = 11003;
							}
							msg = "支付超时(" + errorNum + ")";
							state = 1;
						}
							break;

						// Any other status leaves msg empty and state unchanged, so the text view
						// is cleared and exit later only finishes.
						default:
							break;
						}
						tv_msg.setText(msg);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFail() {
				super.onFail();
				hideLoading();
			}

		});

	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through exit so the listener receives the stored result; the event is still
		// passed to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reports the stored outcome: state 1 sends onFail with state false, state 2 sends onProcess
	 * with state true, each carrying errorNum and trade_no. With no listener these two cases
	 * return without finishing.
	 */
	private void exit() {
		switch (state) {
		case 0:

			finish();
			break;
		case 1: {
			if (listener == null)
				return;
			JSONObject jsonRes = new JSONObject();
			try {
				jsonRes.put("state", false);
				jsonRes.put("errorNum", errorNum);
				jsonRes.put("msg", "支付失败");
				jsonRes.put("trade_no", trade_no);
				AppUtil.clearActivity();
				listener.onFail(jsonRes.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			break;
		case 2: {
			if (listener == null)
				return;
			JSONObject jsonRes = new JSONObject();
			try {
				jsonRes.put("state", true);
				jsonRes.put("errorNum", errorNum);
				jsonRes.put("msg", "支付待处理");
				jsonRes.put("trade_no", trade_no);
				AppUtil.clearActivity();
				listener.onProcess(jsonRes.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			break;
		}
	}

}
