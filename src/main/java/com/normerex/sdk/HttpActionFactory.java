/*
 * Sends the SDK's account and payment requests to one HTTPS host through an async HTTP client.
 * Most calls start from params(), add their own fields, and go through post(), which shows a
 * progress dialog, signs the map with AppUtil.sign and hands the raw reply to an OnActionListener.
 * checked() adds a success test on the reply's JSON. account() builds on checked() for login and
 * registration and ends in loginSuccess, which stores the token and encrypted credentials, closes
 * every stacked SDK dialog, reports to the NGListener and starts the stored intent.
 */
package com.normerex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.normerex.sdk.utils.AppUtil;
import com.normerex.sdk.utils.DES;
import com.normerex.sdk.utils.MD5;
import com.normerex.sdk.view.CustomProgressDialog;
import com.ta.util.TALogger;
import com.ta.util.config.TAIConfig;
import com.ta.util.config.TAPreferenceConfig;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与游戏服务器交互的请求：登录、注册、密码、设备信息和充值
 */
public class HttpActionFactory {

	static final String TAG = "HttpActionFactory";
	/**
	 * Every request path below is appended to this host.
	 */
	static final String HOST = "https://api.gamesdk.example";

	private Context context;
	private NGListener listener;
	private Intent intent;
	private AsyncHttpClient http = new AsyncHttpClient();

	public HttpActionFactory(Context context, NGListener listener, Intent intent) {
		this.context = context;
		this.listener = listener;
		this.intent = intent;
	}

	/**
	 * 请求结果回调
	 */
	public static abstract class OnActionListener {
		/**
		 * Only this is required. onFail has an empty default, so a listener that cares only about
		 * success overrides just onSuccess.
		 */
		public abstract void onSuccess(String content);

		public void onFail() {
		}
	}

	// 公共参数
	private TreeMap<String, Object> params() {
		// AppUtil.sign sorts its own copy, so the TreeMap order here does not change the
		// signature.
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("version", BaseConfig.VERSION);
		params.put("app_id", BaseConfig.APP_ID);
		// Sent empty in every request built from here, yet it still enters the signed string as
		// "token=".
		params.put("token", "");
		return params;
	}

	/**
	 * Created and shown at once. The caller must dismiss it, as post() does in both callbacks.
	 */
	private CustomProgressDialog progress(String text) {
		CustomProgressDialog cpd = new CustomProgressDialog(context, text);
		cpd.show();
		return cpd;
	}

	/**
	 * 账号登录
	 */
	public void login(String user, String pass) {
		TreeMap<String, Object> params = params();
		params.put("username", user);
		params.put("password", pass);
		// The username and password are passed along as fallbacks for when the reply omits them.
		account("/user/api/login", params, "正在登录...", user, pass);
	}

	/**
	 * 游客登录
	 */
	public void visitorLogin() {
		// No credentials, so the fallbacks are null and only the fields present in the reply are
		// stored.
		account("/user/api/visitor_login", params(), "正在登录...", null, null);
	}

	/**
	 * 账号注册
	 */
	public void register(String user, String pass) {
		TreeMap<String, Object> params = params();
		params.put("username", user);
		params.put("password", pass);
		account("/user/api/register", params, "正在注册...", user, pass);
	}

	/**
	 * 一键注册
	 */
	public void autoRegister() {
		account("/user/api/auto_register", params(), "正在注册...", null, null);
	}

	/**
	 * 手机号注册
	 */
	public void mobileRegister(String phone, String code, String pass) {
		TreeMap<String, Object> params = params();
		params.put("mobile", phone);
		params.put("code", code);
		params.put("password", pass);
		// The phone number stands in as the username fallback.
		account("/user/api/mobile_register", params, "正在注册...", phone, pass);
	}

	// 登录、注册的请求，成功即为登录成功。未返回的用户名、密码取user、pass
	private void account(String path, TreeMap<String, Object> params,
			String text, final String user, final String pass) {
		checked(path, params, text, new OnActionListener() {

			@Override
			public void onSuccess(String content) {
				// checked() has already parsed this same content successfully, so obj is not null
				// here.
				JSONObject obj = parse(content);
				// A missing access_token yields "". A missing username or password falls back to
				// the values the caller sent.
				loginSuccess(obj.optString("access_token"),
						obj.optString("username", user),
						obj.optString("password", pass));
			}
		});
	}

	// 服务器同意时交给l，否则显示服务器的消息
	private void checked(String path, TreeMap<String, Object> params,
			String text, final OnActionListener l) {
		post(path, params, text, new OnActionListener() {

			@Override
			public void onSuccess(String content) {
				// Invalid JSON is reported in a dialog and goes no further. l.onFail is not
				// called.
				JSONObject obj = parse(content);
				if (obj == null) {
					AppUtil.showDialog(context, "json数据异常");
				} else if (obj.optBoolean("success")) {
					if (l != null)
						l.onSuccess(content);
				} else {
					// The message is shown with its code: message "x" with code 7 shows "x(7)".
					AppUtil.showDialog(context, obj.optString("message"),
							obj.optInt("error_code"));
				}
			}
		});
	}

	/**
	 * Returns null instead of throwing, so each caller decides how to report a bad reply.
	 */
	private static JSONObject parse(String content) {
		try {
			return new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 保存登录信息，关闭对话框，回调并跳转
	private void loginSuccess(String access_token, String username,
			String password) {
		TAIConfig config = TAPreferenceConfig.getPreferenceConfig(context);
		config.loadConfig();
		config.setString("access_token", access_token);
		// open_id and platform are reset to "", so values from an earlier third-party login are
		// not kept.
		config.setString("open_id", "");
		config.setString("platform", "");
		savePassword(config, password);
		try {
			// Encrypted with a DES key from APP_CLIENT_SECRET. If encryption fails, the error is
			// printed and the value is not saved, but the login still completes.
			if (username != null)
				config.setString("username",
						new DES(BaseConfig.APP_CLIENT_SECRET).encrypt(username));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Closes every stacked SDK dialog, including the one that started this request.
		AppUtil.clearDialog();
		if (listener != null) {
			JSONObject jsonRes = new JSONObject();
			try {
				jsonRes.put("state", true);
				// 102 is the code reported to the game for a login. modifyPass reports 501.
				jsonRes.put("errorNum", 102);
				jsonRes.put("msg", "登录成功");
				jsonRes.put("access_token", access_token);
				jsonRes.put("open_id", "");
				jsonRes.put("platform", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			listener.onSuccess(jsonRes.toString());
		}
		if (intent != null) {
			// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or
			// Android throws.
			if (!(context instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	// 密码DES加密保存，LoginDialog读出
	private void savePassword(TAIConfig config, String password) {
		try {
			if (password != null)
				config.setString("password",
						new DES(BaseConfig.APP_CLIENT_SECRET).encrypt(password));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 手机号是否可用。type为"1"时检查未注册并发送验证码，服务器同意才回调l
	 */
	public void exists(String phone, String type, OnActionListener l) {
		TreeMap<String, Object> params = params();
		params.put("mobile", phone);
		params.put("type", type);
		checked("/user/api/exists", params, "正在验证...", l);
	}

	/**
	 * 修改密码。成功后关闭对话框并回调listener，不跳转
	 */
	public void modifyPass(String access_token, String oldPass,
			final String newPass) {
		TreeMap<String, Object> params = params();
		params.put("access_token", access_token);
		params.put("old_password", oldPass);
		params.put("new_password", newPass);
		// On success, only the new password is stored. The access token and username are left
		// unchanged.
		checked("/user/api/modify_pass", params, "正在修改...", new OnActionListener() {

			@Override
			public void onSuccess(String content) {
				TAIConfig config = TAPreferenceConfig.getPreferenceConfig(context);
				config.loadConfig();
				// Encrypted with the same DES key as at login.
				savePassword(config, newPass);
				AppUtil.clearDialog();
				if (listener != null) {
					JSONObject jsonRes = new JSONObject();
					try {
						jsonRes.put("state", true);
						jsonRes.put("errorNum", 501);
						jsonRes.put("msg", "密码修改成功");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					listener.onSuccess(jsonRes.toString());
				}
			}
		});
	}

	/**
	 * 找回密码，新密码发到账号绑定的手机
	 */
	public void findPass(String user) {
		TreeMap<String, Object> params = params();
		params.put("username", user);
		checked("/user/api/find_pass", params, "正在提交...", new OnActionListener() {

			@Override
			public void onSuccess(String content) {
				// checked() already parsed this content, so parse does not return null here.
				AppUtil.showDialog(context, parse(content).optString("message"));
			}
		});
	}

	/**
	 * 上传设备信息，不显示任何界面
	 */
	public void uploadDevice() {
		TreeMap<String, Object> params = params();
		params.put("model", Build.MODEL);
		params.put("os_version", Build.VERSION.RELEASE);
		params.put("package_name", context.getPackageName());
		// Signed like the other requests but sent without a progress dialog. Both outcomes are
		// only logged, and no dialog appears.
		AppUtil.sign(params, BaseConfig.SIGN_TYPE);
		http.post(HOST + "/user/api/device", new RequestParams(params),
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						TALogger.w(TAG, content);
					}

					@Override
					public void onSuccess(String content) {
						TALogger.i(TAG, content);
					}
				});
	}

	/**
	 * 充值初始化，结果交给l自行判断
	 */
	public void initCharge(OnActionListener l) {
		TAIConfig config = TAPreferenceConfig.getPreferenceConfig(context);
		config.loadConfig();
		TreeMap<String, Object> params = params();
		// Read from the preferences that loginSuccess writes. Before any login it is "".
		params.put("access_token", config.getString("access_token", ""));
		// Goes straight to post() without checked(), so l must judge a refused reply itself.
		// onFail is called only on a transport failure.
		post("/pay/api/init_charge", params, "正在初始化...", l);
	}

	/**
	 * 创建订单，结果交给l自行判断
	 */
	public void createOrder(String order_no, String order_name,
			String order_money, String notify_url, String return_url,
			String pay_platform, String pay_channel, String pay_mode,
			String access_token, String username, String order_extend,
			OnActionListener l) {
		TreeMap<String, Object> params = params();
		params.put("order_no", order_no);
		params.put("order_name", order_name);
		params.put("order_money", order_money);
		params.put("notify_url", notify_url);
		params.put("return_url", return_url);
		params.put("pay_platform", pay_platform);
		params.put("pay_channel", pay_channel);
		params.put("pay_mode", pay_mode);
		params.put("access_token", access_token);
		params.put("username", username);
		params.put("order_extend", order_extend);
		// As in initCharge, there is no success check here. ActivityCardCharge reads success
		// itself.
		post("/pay/api/create_order", params, "正在创建订单...", l);
	}

	private void post(String path, TreeMap<String, Object> params,
			String text, final OnActionListener l) {
		final CustomProgressDialog cpd = progress(text);
		// Signing adds sign to params, so it must run after every field is set and before the map
		// is wrapped in RequestParams.
		AppUtil.sign(params, BaseConfig.SIGN_TYPE);
		http.post(HOST + path, new RequestParams(params),
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						cpd.dismiss();
						// Transport failures go to NGSdkManager.onError first, then to l.onFail.
						NGSdkManager.onError(context, error, content);
						if (l != null)
							l.onFail();
					}

					@Override
					public void onSuccess(String content) {
						TALogger.i(TAG, content);
						// The progress view is dismissed before l runs.
						cpd.dismiss();
						if (l != null)
							l.onSuccess(content);
					}
				});
	}

	/**
	 * 查询订单状态，签名同NGSdkManager.payStatus
	 */
	public void payStatus(String trade_no, final OnActionListener l) {
		// Built by hand instead of with params() and AppUtil.sign, and no progress dialog is
		// shown.
		RequestParams params = new RequestParams();
		params.put("version", BaseConfig.VERSION);
		params.put("app_id", BaseConfig.APP_ID);
		params.put("trade_no", trade_no);
		params.put("token", "");

		// The signed text leaves out version and uses a fixed key order, for example
		// "app_id=A&trade_no=T&token=&app_client_secret=S".
		StringBuffer sb = new StringBuffer();
		sb.append("app_id=" + BaseConfig.APP_ID + "&");
		sb.append("trade_no=" + trade_no + "&");
		sb.append("token=&");
		sb.append("app_client_secret=" + BaseConfig.APP_CLIENT_SECRET);
		params.put("sign", MD5.MD5(sb.toString()));

		http.post(HOST + "/pay/api/pay_status", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						NGSdkManager.onError(context, error, content);
						if (l != null)
							l.onFail();
					}

					@Override
					public void onSuccess(String content) {
						TALogger.i(TAG, content);
						try {
							JSONObject obj = new JSONObject(content);
							boolean success = obj.optBoolean("success");
							String msg = obj.optString("message");
							int error_code = obj.optInt("error_code");
							if (success) {
								if (l != null)
									l.onSuccess(content);
							} else {
								// A refused reply is both shown and reported through onFail. In
								// post(), by contrast, l judges the reply.
								AppUtil.showDialog(context, msg, error_code);
								if (l != null)
									l.onFail();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							AppUtil.showDialog(context, "json数据异常");
							if (l != null)
								l.onFail();
						}
					}
				});
	}

	/**
	 * 提交异常订单，不处理结果
	 */
	public void submitAbnormalOrder(String order_number, String trade_no,
			String msg) {
		TreeMap<String, Object> params = params();
		params.put("order_number", order_number);
		params.put("trade_no", trade_no);
		params.put("msg", msg);
		AppUtil.sign(params, BaseConfig.SIGN_TYPE);
		// Only onSuccess is overridden. The reply is logged and not reported further.
		http.post(HOST + "/pay/api/abnormal_order", new RequestParams(params),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						TALogger.i(TAG, content);
					}
				});
	}
}
