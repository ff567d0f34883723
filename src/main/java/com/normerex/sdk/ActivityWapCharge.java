/*
 * Runs a web payment inside a WebView. onCreate reads the URL, parameters, trade and order numbers
 * and platform from the intent, then loads the page by GET or POST depending on the platform. The
 * page calls back through the JavaScript object named "java": a failure goes straight to the
 * shared listener, while success hands over to ActivityResult to confirm the status with the
 * server. The back field stops the back key from reporting failure once the asynchronous result
 * page has loaded, and state holds the last status the page sent.
 */
package com.normerex.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.normerex.sdk.utils.AppUtil;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class ActivityWapCharge extends BaseActivity {// 网页充值
	/**
	 * Platform numbers as passed in the "platform" extra; they also pick the errorNum sent with
	 * failure reports.
	 */
	public static final int WAP_ALIPAY = 1;
	public static final int WAP_HEEPAY = 4;
	public static final int WAP_KUAIQIAN = 5;

	public int getId(String id, String name) {
		return AppUtil.getId(ActivityWapCharge.this, name, id, getPackageName());
	}

	WebView webview;
	int platform;
	String trade_no;// 交易号
	String order_number;// 订单号
	int state = -1;// 支付状态
	boolean back = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getId("layout", "syrevo_activity_wap"));
		loading();
		webview = (WebView) findViewById(getId("id", "syrevo_webview"));
		webview.getSettings().setJavaScriptEnabled(true);
		// Exposes a CallBack to page scripts as the global object java, so a page can call
		// java.onCallBack(state, code, msg).
		webview.addJavascriptInterface(new CallBack(), "java");
		webview.getSettings().setDefaultTextEncodingName("utf-8");
		String url = getIntent().getStringExtra("url");
		String params = getIntent().getStringExtra("params");
		trade_no = getIntent().getStringExtra("trade_no");
		order_number = getIntent().getStringExtra("order_number");
		platform = getIntent().getIntExtra("platform", 0);

		switch (platform) {
		case WAP_ALIPAY:// 支付宝
			errorNum = 113;
			// For Alipay the parameters are appended to the URL as its query; with empty params no
			// page is loaded at all.
			if (!TextUtils.isEmpty(params)) {
				webview.loadUrl(url + params);
			}
			break;
		case WAP_HEEPAY:
			errorNum = 8004;
			// Heepay and Kuaiqian send params as a UTF-8 POST body instead of a query string.
			webview.postUrl(url, EncodingUtils.getBytes(params, "UTF-8"));
			break;
		case WAP_KUAIQIAN:
			errorNum = 9000;
			webview.postUrl(url, EncodingUtils.getBytes(params, "UTF-8"));// 快钱
			break;
		default:
			webview.loadUrl(url);
			break;
		}

		webview.setWebViewClient(webClient);
	}

	private WebViewClient webClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			System.out.println("-->" + url);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Dismisses the spinner shown by loading() in onCreate once any page finishes.
			hideLoading();
			// After the asynchronous result page loads, the back key no longer reports failure
			// until the page's callback sets back again.
			if (url.contains("asyn_payment_result.htm?")) {

				back = false;

			}

		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// 证书无效时拒绝加载
			handler.cancel();
		}

	};

	/**
	 * JavaScript interface calls arrive on a WebView background thread, so CallBack posts its work
	 * to this main-thread handler before touching fields or starting activities.
	 */
	private Handler handler = new Handler();
	/**
	 * Failure code set in onCreate from the platform, for example 113 for WAP_ALIPAY; other
	 * platforms keep 0.
	 */
	int errorNum = 0;

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (back) {

				// state starts at -1, so back reports failure only after the page has called back
				// with 0; otherwise the key just closes the page.
				if (listener != null && state == 0) {// 失败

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
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	final class CallBack {
		@JavascriptInterface
		public void onCallBack(final int pay_state, int error_code, String msg) {

			handler.post(new Runnable() {

				@Override
				public void run() {

					state = pay_state;
					back = true;

					switch (state) {
					case 0:// 失败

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
						break;
					// Success from the page is not reported directly: ActivityResult is started
					// with the same listener to query the server, and gets the amount from
					// order_money.
					case 1:
						Intent intent = new Intent(ActivityWapCharge.this,
								ActivityResult.class);
						intent.putExtra("platform", platform);
						intent.putExtra("order_number", order_number);
						intent.putExtra("trade_no", trade_no);
						intent.putExtra("msg", "网页支付成功");
						intent.putExtra("money", order_money);
						ActivityResult.setListener(listener);
						startActivity(intent);
						break;
					}

				}
			});

		}
	}

}
