/*
 * Initialises app credentials from an assets JSON file and manifest meta-data, then runs login,
 * logout, account switching, user-info lookup, charging and payment-status queries against a
 * backend over async HTTP. One lazily created instance sits behind static methods. init must run
 * first: it stores the Activity in a static field, creates the HTTP client and fills the
 * BaseConfig fields that later requests sign and send. The session (access_token, open_id,
 * platform, valid_time, refresh_token, registration flags) lives in a preference config that login
 * and logout read and rewrite. Results reach the caller's NGListener as JSON strings, and network
 * failures go through onError, which maps the exception type to a dialog message.
 */
package com.normerex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.aipai.recnow.RecNow;
import com.google.gson.stream.JsonReader;
import com.normerex.sdk.utils.AppUtil;
import com.normerex.sdk.utils.MD5;
import com.normerex.sdk.utils.SimUtil;
import com.normerex.sdk.view.CustomProgressDialog;
import com.ta.util.TALogger;
import com.ta.util.config.TAIConfig;
import com.ta.util.config.TAPreferenceConfig;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NGSdkManager {

	/**
	 * Log tag used by the response handlers and by onError.
	 */
	static final String TAG = "NGSdkManager";

	/**
	 * Shared client, replaced on every init. initConfig, getUserInfo, both logouts and payStatus
	 * post through it; the WeChat token refresh builds its own client instead.
	 */
	private AsyncHttpClient http;

	/**
	 * Created by whichever init runs first and reused afterwards. The other static entry points
	 * dereference it directly, so they need init to have run.
	 */
	private static NGSdkManager sdk = null;

	private NGSdkManager() {

	}

	/**
	 * The activity passed to the latest init. getId and removeOther use it even when a later call
	 * passes a different activity.
	 */
	private static Activity mContext;

	/**
	 * Saved by showLogin so that changeUser and the showUser button can reopen login with the same
	 * callback after switching accounts.
	 */
	NGListener loginListener;

	/**
	 * Saved together with loginListener for the same reopen path; null means no activity is
	 * launched after login.
	 */
	Intent loginIntent;

	// 是否隐藏发布平台标记
	static boolean hideSyrevoLogo = false;

	private static boolean aiPaiInitSuccess = false;

	/**
	 * Looks up a resource id by name and type in mContext's package, so it works only after init.
	 */
	public int getId(String type, String resName) {
		return AppUtil.getId(mContext, resName, type, mContext.getPackageName());
	}

	/**
	 * 初始化sdk。请在AndroidManifest.xml中配置vxinyou_channel_mark、syrevo_partner_mark、
	 * weixin_app_id的meta-data节点
	 */
	public static void init(Activity context) {
		// A repeated init keeps the existing instance but replaces the stored activity and the
		// HTTP client.
		if (sdk == null)
			sdk = new NGSdkManager();
		mContext = context;
		sdk.http = new AsyncHttpClient();
		// checkContext runs first, so a null or finishing activity stops init before anything is
		// read. readConfig then fills BaseConfig from the assets file, and readMark overwrites the
		// partner and channel marks with the manifest values, so the manifest wins when both set
		// them.
		sdk.checkContext(context);
		// 初始化配置。
		sdk.readConfig(context);
		// 读取标识
		sdk.readMark(context);
		// 上传设备信息
		uploadDevice(context);

		// 配置了爱拍游戏Activity则初始化爱拍sdk
		String aiPaiMainActivity = (String) readKey(context,
				"aipai.game-activity");
		// RecNow is initialised only when the aipai.game-activity meta-data value is non-empty.
		// The toolbar methods below call RecNow without checking whether this happened.
		if (!TextUtils.isEmpty(aiPaiMainActivity)) {
			RecNow.initializeWithApplication(context.getApplication());
		}
		// Set to true only when the meta-data value is the Boolean TRUE. An absent key or a value
		// of any other type leaves it false.
		hideSyrevoLogo = Boolean.TRUE.equals(readKey(context, "hide_syrevo_logo"));

	}

	/***
	 * 显示浮动工具栏
	 */
	public static void showAiPaiToolsBar() {
		// The toolbar is enabled before it is shown; hideAiPaiToolsBar undoes the two steps in
		// reverse order.
		RecNow.enableToolbar();
		RecNow.showToolbar();
	}

	/***
	 * 隐藏浮动工具栏
	 */
	public static void hideAiPaiToolsBar() {
		RecNow.hideToolbar();
		RecNow.disableToolbar();
	}

	/**
	 * Streams the top-level object of assets/sdk_config.json and copies the recognised keys into
	 * BaseConfig, matching them case-insensitively. A missing asset or a parse error is printed
	 * and swallowed, so BaseConfig keeps whatever values it already had.
	 */
	private void readConfig(Activity context) {
		InputStream is = null;
		JsonReader jsonReader = null;
		try {
			is = context.getAssets().open("sdk_config.json");
			jsonReader = new JsonReader(new InputStreamReader(is));
			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				String name = jsonReader.nextName();
				if (name.equalsIgnoreCase("app_id")) {
					BaseConfig.APP_ID = jsonReader.nextString();
				} else if (name.equalsIgnoreCase("app_client_secret")) {
					BaseConfig.APP_CLIENT_SECRET = jsonReader.nextString();
				} else if (name.equalsIgnoreCase("partner_mark")) {
					BaseConfig.PARTNER_MARK = jsonReader.nextString();
				} else if (name.equalsIgnoreCase("channel_mark")) {
					BaseConfig.CHANNEL_MARK = jsonReader.nextString();
				} else if (name.equalsIgnoreCase("public_key")) {
					BaseConfig.PUBLIC_KEY = jsonReader.nextString();
				} else if (name.equalsIgnoreCase("private_key")) {
					BaseConfig.PRIVATE_KEY = jsonReader.nextString();
				} else if (name.equalsIgnoreCase("sign_type")) {
					BaseConfig.SIGN_TYPE = jsonReader.nextString();
				}
			}
			jsonReader.endObject();
			jsonReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The reader and the asset stream are released here even when parsing threw part way
			// through.
			try {
				if (jsonReader != null)
					jsonReader.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 读取AndroidManifest.xml中配置的联运标识和微信登录ID
	 * 
	 * @param context
	 */
	private void readMark(Context context) {
		// readKey returns null for an absent key, and calling toString on that null throws. The
		// catch turns the exception into a RuntimeException, so syrevo_partner_mark,
		// syrevo_channel_mark and weixin_app_id must all be present. toString also turns numeric
		// meta-data into text.
		try {
			String mark = readKey(context, "syrevo_partner_mark").toString();
			String channel = readKey(context, "syrevo_channel_mark")
					.toString();
			String weixin_app_id = readKey(context, "weixin_app_id").toString();
			
			BaseConfig.PARTNER_MARK = mark == null ? "" : mark;
			BaseConfig.CHANNEL_MARK = channel == null ? "" : channel;
			BaseConfig.weixin_app_id = weixin_app_id == null ? ""
					: weixin_app_id;
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new RuntimeException(
					"请在AndroidManifest.xml中配置vxinyou_partner_mark和"
							+ "syrevo_channel_mark的meta_data节点");
		}
	}

	/**
	 * 使用代码配置应用ID、密钥和联运标识。联运标识仍以AndroidManifest.xml中的配置为准
	 */
	public static void init(Activity act, String app_id,
			String app_client_secret, String partner_mark,
			String channel_mark, String public_key, String private_key,
			String sign_type) {
		// This overload takes the credentials from its arguments and does not read the assets
		// file. It also leaves RecNow and hideSyrevoLogo untouched.
		if (sdk == null)
			sdk = new NGSdkManager();
		mContext = act;
		sdk.http = new AsyncHttpClient();
		sdk.checkContext(act);

		// 配置APPKEY
		BaseConfig.APP_ID = app_id;
		BaseConfig.APP_CLIENT_SECRET = app_client_secret;

		// These marks are overwritten by readMark a few lines below, which is how the manifest
		// keeps precedence.
		BaseConfig.CHANNEL_MARK = channel_mark == null ? "" : channel_mark;
		BaseConfig.PARTNER_MARK = partner_mark == null ? ""
				: partner_mark;

		// 读取标识
		sdk.readMark(act);

		// An empty or null sign_type keeps the current SIGN_TYPE. Both keys are assigned as given,
		// including null.
		if (!TextUtils.isEmpty(sign_type))
			BaseConfig.SIGN_TYPE = sign_type;
		BaseConfig.PRIVATE_KEY = private_key;
		BaseConfig.PUBLIC_KEY = public_key;
		// 上传设备信息
		uploadDevice(act);

	}

	// 检查建立activity
	private void checkContext(Activity context) {
		// Called at the start of every public entry point, so passing a finishing activity fails
		// at once instead of when a dialog is later attached to it.
		if (context == null)
			throw new RuntimeException(
					"please call init() of NGSdkManager firstly");
		if (context.isFinishing())
			throw new RuntimeException("your activity is finishing!");
	}

	// 上传设备信息，只在首次调用时上传
	private static void uploadDevice(Activity context) {
		// A persisted flag limits the device upload to a single call. The flag becomes 1 right
		// after hf.uploadDevice returns and is never reset here, so later inits skip the upload.
		TAIConfig config = TAPreferenceConfig.getPreferenceConfig(context);
		config.loadConfig();
		int flag = config.getInt("upload_device", 0);
		if (flag == 0) {
			HttpActionFactory hf = new HttpActionFactory(context, null, null);
			hf.uploadDevice();
			config.setInt("upload_device", 1);
		}
	}

	/**
	 * 手动登陆调用函数。
	 * 
	 * @param context
	 *            请传入一个Activity
	 * @param listener
	 * @param intent
	 *            登录成功后，需要跳转到的Activity，若不需要则传null
	 */
	public static void showLogin(Activity context, NGListener listener,
			Intent intent) {
		// The listener and intent are stored before login starts, so changeUser can reuse them
		// later.
		sdk.checkContext(context);
		sdk.loginListener = listener;
		sdk.loginIntent = intent;
		sdk.initUserConfig(context, listener, intent);
	}

	/**
	 * 开发者无需调用此函数
	 * 
	 * @param context
	 * @param listener
	 * @param intent
	 */
	private void initUserConfig(final Activity context,
			final NGListener listener, Intent intent) {
		// Restores the saved session and registration flags into local variables and BaseConfig. A
		// brand-new install reads empty strings, 0 and false.
		TAIConfig config = TAPreferenceConfig.getPreferenceConfig(context);
		config.loadConfig();
		String access_token = config.getString("access_token", "");
		final String open_id = config.getString("open_id", "");
		final String platform = config.getString("platform", "");
		long valid_time = config.getLong("valid_time", 0L);
		final String refresh_token = config.getString("refresh_token", "");
		Log.d("initUserConfig:", "refresh_token present:" + !TextUtils.isEmpty(refresh_token));
		BaseConfig.one_register = config.getBoolean("one_register", false);
		BaseConfig.fast_register = config.getString("fast_register", "");
		// The SIM phone number is sent as the mobile parameter of the server config request.
		BaseConfig.PHONE = SimUtil.getPhoneNumber(context);

		final CustomProgressDialog cpd = new CustomProgressDialog(context);
		cpd.show();

		if (TextUtils.isEmpty(access_token)) {

			// When a previous initConfig cached fast_register, the dialog is chosen from the
			// cached one_register flag without contacting the server. Otherwise initConfig fetches
			// the config first.
			if (!TextUtils.isEmpty(BaseConfig.fast_register)) {
				cpd.dismiss();
				if (BaseConfig.one_register) {
					AutoRegisterDialog rd = new AutoRegisterDialog(context,
							intent);
					rd.setListener(listener);
					rd.show();
				} else {
					LoginDialog rd = new LoginDialog(context, intent);
					rd.setListener(listener);
					rd.show();
				}
			} else {
				String country = SimUtil.getCountry(context);
				cpd.dismiss();
				initConfig(context, listener, intent, "", BaseConfig.PHONE,
						country);
			}
		} else {
			// With a stored token, a refresh happens only if valid_time (epoch ms) has passed, the
			// platform is weixin, and both open_id and refresh_token are stored. A missing
			// valid_time reads as 0 and therefore counts as expired. Every other stored session is
			// reported as a successful login straight away, without any network call.
			cpd.dismiss();

			// 微信登录已过期，用refresh_token刷新access_token
			if (System.currentTimeMillis() > valid_time
					&& !TextUtils.isEmpty(open_id) && platform.equals("weixin")
					&& !TextUtils.isEmpty(refresh_token)) {

				// appid comes from the weixin_app_id meta-data read by readMark. The format fills
				// %1$s with the app id and %2$s with the refresh token.
				AsyncHttpClient http = new AsyncHttpClient();
				String app_id = BaseConfig.weixin_app_id;
				String url = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%1$s&grant_type=refresh_token&refresh_token=%2$s";
				http.get(String.format(url, app_id, refresh_token),
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								try {
									JSONObject obj = new JSONObject(content);
									String open_id = obj.optString("openid");
									String access_token = obj
											.optString("access_token");
									String new_refresh_token = obj
											.optString("refresh_token");
									// A response without access_token means the refresh failed, so
									// login restarts through initConfig with the SIM phone number
									// and country.
									if (TextUtils.isEmpty(access_token)) {// 刷新失败，重新登录
										initConfig(context, listener, intent, "",
												BaseConfig.PHONE, SimUtil.getCountry(context));
										return;
									}
									// The new expiry is two hours ahead: 1000*60*60*2 = 7,200,000
									// ms, which fits in an int before it is added to the current
									// time.
									long valid_time = System
											.currentTimeMillis() + 1000 * 60 * 60 * 2;
									String platform = "weixin";
									// Persists the refreshed session. refresh_token is replaced by
									// the returned one, which optString turns into an empty string
									// if absent, so the next expiry would skip the refresh branch.
									TAIConfig config = TAPreferenceConfig
											.getPreferenceConfig(context);
									config.loadConfig();
									config.setString("access_token",
											access_token);
									config.setString("open_id", open_id);
									config.setString("platform", platform);
									config.setLong("valid_time", valid_time);
									config.setString("refresh_token",
											new_refresh_token);

									// With no listener the refreshed tokens are still saved, but
									// nobody is notified and dialogs are not cleared.
									if (listener != null) {
										JSONObject login_obj = new JSONObject();
										login_obj.put("state", true);
										login_obj.put("errorNum", 102);
										login_obj
												.put("msg", "\u767b\u5f55\u6210\u529f");
										login_obj.put("access_token",
												access_token);
										login_obj.put("open_id", open_id);
										login_obj.put("platform", platform);
										listener.onSuccess(login_obj
												.toString());
										AppUtil.clearDialog();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									AppUtil.showDialog(context, "json数据异常");
								}
							}

							@Override
							public void onFailure(Throwable error, String content) {
								// Network failures only show a dialog. The login listener receives
								// no callback on this path.
								NGSdkManager.onError(context, error, content);
							}
						});
			} else {
				if (listener != null) {

					// The payload matches the refreshed-login payload: state, errorNum 102, msg,
					// access_token, open_id and platform.
					JSONObject jsonRes = new JSONObject();
					try {
						jsonRes.put("state", true);
						jsonRes.put("errorNum", 102);
						jsonRes.put("msg", "登录成功");
						jsonRes.put("access_token", access_token);
						jsonRes.put("open_id", open_id);
						jsonRes.put("platform", platform);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					listener.onSuccess(jsonRes.toString());
					AppUtil.clearDialog();
				}
			}

		}

	}

	// 从服务器获取用户配置后显示登录或注册界面
	private void initConfig(final Activity context, final NGListener listener,
			final Intent intent, String token, String phone, String country) {
		final CustomProgressDialog cpd = new CustomProgressDialog(context);
		cpd.show();
		// A TreeMap iterates its keys in sorted order, and that is the order AppUtil.sign sees
		// them in.
		Map<String, Object> params = new TreeMap<String, Object>();
		params.put("version", BaseConfig.VERSION);
		params.put("app_id", BaseConfig.APP_ID);
		params.put("package_name", context.getPackageName());
		params.put("mobile", phone);
		params.put("country", country);
		params.put("token", token);
		params.put("partner_mark", BaseConfig.PARTNER_MARK);
		params.put("channel_mark", BaseConfig.CHANNEL_MARK);

		// The map is handed to AppUtil.sign before it is wrapped in RequestParams, so anything
		// sign adds to the map is sent with the request.
		AppUtil.sign(params, BaseConfig.SIGN_TYPE);

		http.post("https://api.gamesdk.example/user/api/sdk_config", new RequestParams(params),
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						NGSdkManager.onError(context, error, content);
						cpd.dismiss();
					}

					@Override
					public void onSuccess(String content) {
						TALogger.i(TAG, content);
						cpd.dismiss();
						try {
							JSONObject obj = new JSONObject(content);
							boolean success = obj.optBoolean("success");
							int error_code = obj.optInt("error_code");
							String msg = obj.optString("message");
							// On success the server's user_config is cached in BaseConfig and in
							// preferences, so the next showLogin can take the cached branch.
							// one_register chooses the auto-register dialog over the login dialog.
							// A missing user_config or login_platform throws inside the try and
							// ends in the JSON error dialog.
							if (success) {
								JSONObject user_config = obj
										.optJSONObject("user_config");
								BaseConfig.one_register = user_config
										.optBoolean("one_register");
								BaseConfig.fast_register = user_config
										.optString("fast_register");
								JSONArray loginArr = user_config
										.optJSONArray("login_platform");
								BaseConfig.login_platform = loginArr.toString();
								TAIConfig config = TAPreferenceConfig
										.getPreferenceConfig(context);
								config.loadConfig();
								config.setBoolean("one_register",
										BaseConfig.one_register);
								config.setString("fast_register",
										BaseConfig.fast_register);
								config.setString("login_platform",
										BaseConfig.login_platform);

								if (BaseConfig.one_register) {// 一键注册
									AutoRegisterDialog rd = new AutoRegisterDialog(
											context, intent);
									rd.setListener(listener);
									rd.show();
								} else {// 登录界面
									LoginDialog rd = new LoginDialog(context,
											intent);
									rd.setListener(listener);
									rd.show();

								}

							} else {
								// When the server rejects the request, its message and error code
								// are shown and the listener is not called.
								AppUtil.showDialog(context, msg, error_code);
							}

						} catch (Exception e) {
							e.printStackTrace();
							AppUtil.showDialog(context, "json数据异常");
						}
					}

				});

	}
	
	/**
	 * Fetches user details for a token the caller already holds. The request is signed with the
	 * caller's app_server_secret through signServer and carries time in whole seconds, e.g.
	 * 1700000000123 ms becomes "1700000000". The listener must be non-null: it receives the raw
	 * response on success and onFail after a rejection dialog. A parse error shows only a dialog.
	 */
	public static void getUserInfo(final Activity context,
			final NGListener listener,final String access_token,
			final String openid,final String platform,final String app_server_secret) {
		sdk.checkContext(context);
		final CustomProgressDialog cpd = new CustomProgressDialog(context);
		cpd.show();
		Map<String, Object> params = new TreeMap<String, Object>();
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		
		params.put("version", BaseConfig.VERSION);
		params.put("app_id", BaseConfig.APP_ID);
		params.put("access_token", access_token);
		params.put("open_id", openid);
		params.put("platform", platform);
		params.put("time", time);
		
		AppUtil.signServer(params, BaseConfig.SIGN_TYPE, app_server_secret);
		
		sdk.http.post("https://api.gamesdk.example/user/api/info", new RequestParams(params),
				new AsyncHttpResponseHandler() {
					
					@Override
					public void onFailure(Throwable error, String content) {
						cpd.dismiss();
						NGSdkManager.onError(context, error, content);
					}
					
					@Override
					public void onSuccess(String content) {
						cpd.dismiss();
						TALogger.i(TAG, content);
						try {
							
							JSONObject obj = new JSONObject(content);
							boolean success = obj.optBoolean("success");
							int error_code = obj.optInt("error_code");
							String msg = obj.optString("message");
							if(success) {
								listener.onSuccess(content);
							}else {
								AppUtil.showDialog(context, msg, error_code);
								listener.onFail(content);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							AppUtil.showDialog(context, "json数据异常");
						}
					}

					
				});
	}

	/**
	 * 显示修改密码界面。前提是已经调showLogin成功登录过
	 * 
	 * @param context
	 * @param listener
	 *            用户密码修改成功后不会自动跳转，由listener回调
	 */
	public static void modify(Activity context, NGListener listener,
			Intent intent) {
		// Needs a prior login as the doc says; the dialog itself does the work and reports through
		// the listener.
		sdk.checkContext(context);
		ModifyDialog md = new ModifyDialog(context, intent);
		md.setListener(listener);
		md.show();
	}

	/**
	 * 退出登录。
	 */
	public static void exit(Activity context, NGListener listener) {
		// Three cases follow. A stored open_id (third-party login) is cleared locally without a
		// server call and reported with the key error_num. No token at all shows a "not logged in"
		// dialog. Otherwise the server logout runs and the stored session is cleared only when the
		// server confirms.
		sdk.checkContext(context);
		BaseConfig.PHONE = null;
		TAIConfig config = TAPreferenceConfig.getPreferenceConfig(context);
		config.loadConfig();
		String access_token = config.getString("access_token", "");
		String open_id = config.getString("open_id", "");

		if (!open_id.equals("")) {
			config.setString("access_token", "");
			config.setString("open_id", "");
			config.setString("platform", "");
			removeOther();
			try {
				JSONObject obj = new JSONObject();
				obj.put("state", true);
				obj.put("error_num", 601);
				obj.put("msg", "退出成功");
				String resultJson = obj.toString();
				if (listener != null) {
					listener.onSuccess(resultJson);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {

			if (access_token.equals("")) {
				config.setString("open_id", "");
				config.setString("platform", "");
				removeOther();
				AppUtil.showDialog(context, "当前没有登录");
			} else {

				final CustomProgressDialog cpd = new CustomProgressDialog(
						context);
				cpd.show();
				cpd.setMessage("正在退出...");

				Map<String, Object> params = new TreeMap<String, Object>();
				params.put("version", BaseConfig.VERSION);
				params.put("app_id", BaseConfig.APP_ID);
				params.put("access_token", access_token);
				// This public logout always sends an empty token, while the switching variant
				// below passes one through.
				params.put("token", "");

				AppUtil.sign(params, BaseConfig.SIGN_TYPE);

				sdk.http.post("https://api.gamesdk.example/user/api/logout", new RequestParams(params),
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(Throwable error, String content) {
								cpd.dismiss();
								NGSdkManager.onError(context, error, content);
							}

							@Override
							public void onSuccess(String content) {
								TALogger.i(TAG, content);
								cpd.dismiss();
								try {
									JSONObject obj = new JSONObject(content);
									boolean success = obj.optBoolean("success");
									int error_code = obj.optInt("error_code");
									String msg = obj.optString("message");

									// Third-party accounts and the stored session are cleared
									// before the listener hears success, so the callback sees a
									// logged-out state.
									if (success) {
										removeOther();
										config.setString("access_token", "");
										config.setString("open_id", "");
										config.setString("platform", "");
										if (listener != null) {
											JSONObject jsonRes = new JSONObject();
											try {
												jsonRes.put("state", true);
												jsonRes.put("errorNum", 601);
												jsonRes.put("msg", "退出成功");
											} catch (JSONException e) {
												e.printStackTrace();
											}

											listener.onSuccess(jsonRes
													.toString());
										}
									} else {
										// When the server refuses the logout, the stored session
										// is left in place.
										AppUtil.showDialog(context, msg, error_code);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									AppUtil.showDialog(context, "json数据异常");
								}
							}
						});
			}

		}

	}

	// 退出用户
	private void exit(final Activity context, final NGListener listener,
			String token) {
		// Logout used for account switching. It has the same three cases as the public exit, but
		// the server request also carries open_id, platform and the given token, and the progress
		// dialog opens before the branch is chosen, so each branch dismisses it.
		checkContext(context);
		final CustomProgressDialog cpd = new CustomProgressDialog(context);
		cpd.show();
		cpd.setMessage("正在切换...");
		BaseConfig.PHONE = null;
		TAIConfig config = TAPreferenceConfig.getPreferenceConfig(context);
		config.loadConfig();
		String access_token = config.getString("access_token", "");
		String open_id = config.getString("open_id", "");
		String platform = config.getString("platform", "");

		if (!"".equals(open_id)) {
			config.setString("access_token", "");
			config.setString("open_id", "");
			config.setString("platform", "");
			removeOther();
			try {
				JSONObject obj = new JSONObject();
				obj.put("state", true);
				obj.put("error_num", 601);
				obj.put("msg", "退出成功");
				String resultJson = obj.toString();
				if (listener != null) {
					listener.onSuccess(resultJson);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// On the local third-party path the dialog is dismissed only after the listener has
			// run, which may already have opened the login dialog.
			cpd.dismiss();
		} else {
			if (access_token.equals("")) {
				config.setString("open_id", "");
				config.setString("platform", "");
				removeOther();
				AppUtil.showDialog(context, "当前没有登录");
				cpd.dismiss();
			} else {
				Map<String, Object> params = new TreeMap<String, Object>();
				params.put("version", BaseConfig.VERSION);
				params.put("app_id", BaseConfig.APP_ID);
				params.put("access_token", access_token);
				params.put("open_id", open_id);
				params.put("platform", platform);
				params.put("token", token);

				AppUtil.sign(params, BaseConfig.SIGN_TYPE);

				http.post("https://api.gamesdk.example/user/api/logout", new RequestParams(params),
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(Throwable error, String content) {
								cpd.dismiss();
								NGSdkManager.onError(context, error, content);
							}

							@Override
							public void onSuccess(String content) {
								TALogger.i(TAG, content);
								cpd.dismiss();
								try {
									JSONObject obj = new JSONObject(content);
									boolean success = obj.optBoolean("success");
									int error_code = obj.optInt("error_code");
									String msg = obj.optString("message");
									if (success) {
										removeOther();
										if (listener != null) {
											JSONObject jsonRes = new JSONObject();
											try {
												jsonRes.put("state", true);
												jsonRes.put("errorNum", 601);
												jsonRes.put("msg", "退出成功");
											} catch (JSONException e) {
												e.printStackTrace();
											}
											// On this path the stored session fields are cleared
											// inside the listener check, just before the callback
											// fires.
											config.setString("access_token", "");
											config.setString("open_id", "");
											config.setString("platform", "");
											listener.onSuccess(jsonRes
													.toString());
										}
									} else {
										AppUtil.showDialog(context, msg, error_code);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									AppUtil.showDialog(context, "json数据异常");
								}
							}
						});
			}
		}
	}

	/**
	 * 切换账号
	 * 
	 * @param context
	 * @param listener
	 */
	public static void changeUser(final Activity context,
			final NGListener listener) {
		// Logs out through the private exit, then reopens login with the listener and intent saved
		// by the last showLogin, then forwards the logout payload. The listener passed here must
		// be non-null. If the logout fails or is refused, neither step runs.
		sdk.checkContext(context);
		sdk.exit(context, new NGListener() {

			@Override
			public void onSuccess(String json) {
				showLogin(context, sdk.loginListener, sdk.loginIntent);
				listener.onSuccess(json);
			}
		}, "");

	}

	// ===========================充值=========================
	/**
	 * 充值。调用此函数需确保用户登录过
	 */
	public static void showCharge(final Activity context,
			final NGListener listener, final Intent intent) {
		// initCharge asks the server for the charge config. On success the caller's intent is
		// retargeted to ActivityCharge2 with pay_config.platform as an extra, or a null extra when
		// pay_config is absent. A null intent throws inside the try and ends in the parse-error
		// dialog.
		sdk.checkContext(context);
		HttpActionFactory hf = new HttpActionFactory(context, listener, intent);
		hf.initCharge(new HttpActionFactory.OnActionListener() {

			@Override
			public void onSuccess(String content) {
				try {
					JSONObject obj = new JSONObject(content);
					boolean success = obj.optBoolean("success");
					String msg = obj.optString("message");
					int error_code = obj.optInt("error_code");
					JSONObject pay_config = obj.optJSONObject("pay_config");
					String platform = pay_config == null ? null : pay_config.optString("platform");
					if (success) {
						// The listener is handed to ActivityCharge2 through a static setter before
						// the activity starts, because it cannot travel inside the intent.
						ActivityCharge2.setListener(listener);
						intent.setClass(context, ActivityCharge2.class);
						intent.putExtra("platform", platform);
						context.startActivity(intent);
					} else {
						AppUtil.showDialog(context, msg, error_code);
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppUtil.showDialog(context, "解析数据异常");
				}
			}
		});

	}

	/**
	 * 获取充值的状态
	 * 
	 * @param context
	 * @param trade_no
	 * @param listener
	 */
	static void payStatus(final Activity context, String trade_no,
			final NGListener listener) {
		// Unlike the other requests, the signature is built by hand: the MD5 of
		// "app_id=A&trade_no=T&token=&app_client_secret=S" for app id A, trade number T and secret
		// S. The fields appear in that fixed order and the token is empty.
		sdk.checkContext(context);
		if (listener == null) {
			throw new RuntimeException(
					"Must implement the onToken method in NGListener");
		}

		final CustomProgressDialog cpd = new CustomProgressDialog(context);
		cpd.show();
		cpd.setMessage("正在查询订单...");

		RequestParams params = new RequestParams();
		params.put("version", BaseConfig.VERSION);
		params.put("app_id", BaseConfig.APP_ID);
		params.put("trade_no", trade_no);
		params.put("token", "");

		StringBuffer sb = new StringBuffer();
		sb.append("app_id=" + BaseConfig.APP_ID + "&");
		sb.append("trade_no=" + trade_no + "&");
		sb.append("token=&");
		sb.append("app_client_secret=" + BaseConfig.APP_CLIENT_SECRET);
		params.put("sign", MD5.MD5(sb.toString()));

		sdk.http.post("https://api.gamesdk.example/pay/api/pay_status", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						TALogger.i("ActivityCardChargeFill", content);
						cpd.dismiss();
						try {
							JSONObject obj = new JSONObject(content);
							boolean success = obj.optBoolean("success");
							String msg = obj.optString("message");
							int error_code = obj.optInt("error_code");
							if (success) {
								listener.onSuccess(content);
							} else {
								AppUtil.showDialog(context, msg, error_code);
								cpd.dismiss();
								listener.onFail(content);
							}
						} catch (Exception e) {
							e.printStackTrace();
							listener.onFail(content);
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						cpd.dismiss();
						NGSdkManager.onError(context, error, content);
					}
				});
	}

	/**
	 * show a PopupWindow,which will dismiss automatically in 2 seconds.
	 * 
	 * 给用户一个提示弹窗
	 * 
	 * @param context
	 * @param user
	 * @param listener
	 */
	public static void showUser(final Activity context, String user,
			boolean isShowBtn, final NGListener listener) {
		// Inflates the syrevo_popwindow layout by resource name, so the host app must ship that
		// layout and the ids looked up below.
		sdk.checkContext(context);
		View contentView = LayoutInflater.from(context).inflate(
				AppUtil.getId(context, "syrevo_popwindow", "layout",
						context.getPackageName()), null);
		Button btn = (Button) contentView
				.findViewById(AppUtil.getId(context, "syrevo_btn_login", "id",
						context.getPackageName()));
		TextView tv_info = (TextView) contentView
				.findViewById(AppUtil.getId(context, "syrevo_tv_findpass",
						"id", context.getPackageName()));

		tv_info.setText("欢迎您 " + user);
		final PopupWindow pop = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// When the button is hidden, the popup is only a welcome notice. When shown, it switches
		// accounts the same way changeUser does.
		if (!isShowBtn)
			btn.setVisibility(View.GONE);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				sdk.exit(context, new NGListener() {

					@Override
					public void onSuccess(String json) {
						showLogin(context, sdk.loginListener, sdk.loginIntent);
						listener.onSuccess(json);
					}
				}, "");
			}
		});

		// A null background drawable is set before the animation style is applied and the popup is
		// shown.
		pop.setBackgroundDrawable(null);
		pop.setAnimationStyle(AppUtil.getId(context, "syrevo_popAnimation",
				"style", context.getPackageName()));
		// The popup is anchored to the top of the activity's decor view, so the activity window
		// must already be attached.
		pop.showAtLocation(context.getWindow().getDecorView(), Gravity.TOP, 0,
				0);
		// new Handler() binds to the calling thread's Looper, so showUser must run on a thread
		// that has one, such as the UI thread. After 2000 ms the popup is dismissed unless the
		// button already closed it.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}
			}
		}, 2000);

	}

	/**
	 * Logs the response body and maps the exception type to a dialog message: host lookup failure,
	 * timeout and other socket errors each have their own text. Any other throwable gets the
	 * generic "check network" message.
	 */
	public static void onError(Context context, Throwable error, String content) {
		TALogger.w(TAG, content);
		error.printStackTrace();
		if (error instanceof UnknownHostException) {
			AppUtil.showDialog(context, "域名解析失败");
		} else if (error instanceof SocketTimeoutException) {
			AppUtil.showDialog(context, "连接超时");
		} else if (error instanceof SocketException) {
			AppUtil.showDialog(context, "服务器无响应");
		} else {
			AppUtil.showDialog(context, "连接服务器失败\n请检查网络");
		}
	}

	/**
	 * 读取AndroidManifest.xml中meta-data节点的内容
	 * 
	 * @param context
	 * @param keyName
	 * @return
	 */
	public static Object readKey(Context context, String keyName) {
		// Returns null when the package lookup fails, the manifest has no meta-data, or the key is
		// absent. Otherwise the value keeps the type the manifest gave it, such as String, Boolean
		// or Integer.
		Object o = null;

		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			o = bundle == null ? null : bundle.get(keyName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return o;
	}

	/**
	 * Starts ShareSDK on the activity stored by init, removes the saved account of each registered
	 * platform, then stops the SDK again, so third-party logins do not survive a logout.
	 */
	private static void removeOther() {
		ShareSDK.initSDK(mContext);
		Platform[] platform = ShareSDK.getPlatformList(mContext);
		if (platform != null) {
			for (Platform item : platform) {
				item.removeAccount();
			}
		}
		ShareSDK.stopSDK(mContext);
	}
}
