/*
 * Reports game account and role events (registration, login, payment, role creation, role login,
 * logout and level-up) to a remote server. init reads the game and channel ids from the app's
 * manifest meta-data and creates a singleton that captures device details once. Every public
 * reporting method calls check first, so init must run before any of them. Each reporting method
 * fills a parameter map with the shared ids and group "2", sets the shared static endpoint and
 * passes the map to request. request flattens the map into key=value pairs, Base64-encodes and
 * signs the result, posts it asynchronously and forwards the outcome to the caller's
 * OperateListener.
 */
package com.normerex.ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OperateManager {
	/**
	 * Created by the first init call and kept afterwards; check rejects every report while it is
	 * null.
	 */
	private static OperateManager instance = null;
	private String game_id, channel_id;
	/**
	 * Holds the endpoint for the next post: each reporting method writes it immediately before
	 * calling request, which reads it.
	 */
	private static String operate_url = "";
	// salt appended to the Base64 payload before signing
	private static final String key = "YOUR_SIGN_KEY";
	/**
	 * These device details are filled once in the constructor and reused for every report; later
	 * init calls reuse the existing instance, so the details are not read again.
	 */
	private String device_name = "";
	private String device_os_ver = "";
	private String device_operators = "";
	private String device_net_info = "";
	private String device_mac = "";
	private String device_ip = "";
	private String device_resolution = "";
	private AsyncHttpClient http = new AsyncHttpClient();

	private OperateManager(Activity context) {
		this.device_name = Util.getPhoneType();
		this.device_os_ver = Util.getSdkVersion();
		this.device_operators = Util.getProvidersName(context);
		this.device_net_info = Util.getNetType(context);
		this.device_mac = Util.getMacAddress(context);
		this.device_ip = Util.getIP(context);
		this.device_resolution = Util.getResolution(context);
	}

	/**
	 * May be called more than once: the instance is built only the first time, but the game and
	 * channel ids are read again from the manifest on each call, and a missing key throws a
	 * RuntimeException.
	 */
	public static void init(Activity context) {
		if (instance == null) {
			instance = new OperateManager(context);
		}
		// toString is used because a meta-data value can be a non-String type such as a number.
		Object gameidObj = instance.readKey(context, "syrevo_game_id");
		if (gameidObj == null) {
			throw new RuntimeException(
					"AndroidManifest.xml中缺少meta_data为vxinyou_game_id的节点");
		}
		instance.game_id = gameidObj.toString();
		Object channelidObj = instance.readKey(context, "syrevo_channel_id");
		if (channelidObj == null) {
			throw new RuntimeException(
					"AndroidManifest.xml中缺少meta_data为vxinyou_channel_id的节点");
		}
		instance.channel_id = channelidObj.toString();
	}

	/**
	 * No instance or an empty game_id means init() has not completed.
	 */
	private static void check() {
		if (instance == null || TextUtils.isEmpty(instance.game_id)) {
			throw new RuntimeException("请先初始化init()");
		}
	}

	/**
	 * 注册接口
	 * 
	 * @param server_id
	 * @param user_id
	 * @param create_time
	 * @param listener
	 */
	public static void register(String server_id, String user_id,
			String create_time, final OperateListener listener) {
		// Throws before any map is built if init has not stored a game id.
		check();
		Map<String, String> params = new HashMap<String, String>();
		params.put(OperateParams.GAME_ID, instance.game_id);
		// The group id is the fixed value "2" in every report.
		params.put(OperateParams.GROUP_ID, "2");
		params.put(OperateParams.SERVER_ID, server_id);
		params.put(OperateParams.CHANNEL_ID, instance.channel_id);
		params.put(OperateParams.USER_ID, user_id);
		params.put(OperateParams.CREATE_TIME, create_time);
		// The crack flag is always reported as "0".
		params.put(OperateParams.DEVICE_IS_CRACK, "0");
		params.put(OperateParams.DEVICE_OPERATORS, instance.device_operators);
		params.put(OperateParams.DEVICE_OS_VER, instance.device_os_ver);
		params.put(OperateParams.DEVICE_NET_INFO, instance.device_net_info);
		params.put(OperateParams.DEVICE_NAME, instance.device_name);
		params.put(OperateParams.DEVICE_RESOLUTION, instance.device_resolution);
		params.put(OperateParams.DEVICE_MAC, instance.device_mac);
		// Set just before request, because request posts to whatever this static field holds at
		// that moment.
		operate_url = "https://gameapi.example/user_register.php";
		instance.request(params, listener);
	}

	/**
	 * 登录接口
	 * 
	 * @param server_id
	 * @param user_id
	 * @param login_time
	 * @param listener
	 */
	public static void login(String server_id, String user_id,
			String login_time, final OperateListener listener) {
		check();
		Map<String, String> params = new HashMap<String, String>();
		params.put(OperateParams.GAME_ID, instance.game_id);
		params.put(OperateParams.GROUP_ID, "2");
		params.put(OperateParams.SERVER_ID, server_id);
		params.put(OperateParams.CHANNEL_ID, instance.channel_id);
		params.put(OperateParams.USER_ID, user_id);
		params.put(OperateParams.LOGIN_TIME, login_time);
		operate_url = "https://gameapi.example/user_login.php";
		instance.request(params, listener);
	}

	/**
	 * 充值接口
	 * 
	 * @param params 包含user_id key, server_id key, role_id key, create_time key, pay_money key, pay_time key, order_no key
	 * @param listener
	 */
	public static void pay(Map<String, String> params,
			final OperateListener listener) {
		check();
		// The caller's map is changed in place: these puts overwrite any caller values for the
		// same keys, and request later clears the map so it holds only data and sign, so callers
		// should not reuse it.
		params.put(OperateParams.GAME_ID, instance.game_id);
		params.put(OperateParams.GROUP_ID, "2");
		params.put(OperateParams.CHANNEL_ID, instance.channel_id);
		params.put(OperateParams.DEVICE_OS_VER, instance.device_os_ver);
		params.put(OperateParams.DEVICE_NAME, instance.device_name);
		params.put(OperateParams.DEVICE_RESOLUTION, instance.device_resolution);
		operate_url = "https://gameapi.example/user_pay.php";
		instance.request(params, listener);
	}

	/**
	 * 角色登出接口
	 * 
	 * @param params 包含 user_id key, server_id key, role_id key, logout_time key
	 * @param listener
	 */
	public static void role_logout(Map<String, String> params,
			final OperateListener listener) {
		check();
		params.put(OperateParams.GAME_ID, instance.game_id);
		params.put(OperateParams.GROUP_ID, "2");
		params.put(OperateParams.CHANNEL_ID, instance.channel_id);
		operate_url = "https://gameapi.example/role_logout.php";
		instance.request(params, listener);
	}

	/**
	 * 角色创建号接口
	 * 
	 * @param params 包含 user_id key, server_id key, role_name key, role_job key,
	 *               role_level key, role_id key, create_time key
	 * @param listener
	 */
	public static void role_create(Map<String, String> params,
			final OperateListener listener) {
		check();
		params.put(OperateParams.GAME_ID, instance.game_id);
		params.put(OperateParams.GROUP_ID, "2");
		params.put(OperateParams.CHANNEL_ID, instance.channel_id);
		operate_url = "https://gameapi.example/role_create.php";
		instance.request(params, listener);
	}

	/**
	 * 角色登录接口
	 * 
	 * @param params 包含 user_id key, server_id key, role_id key, role_name key,
	 *               role_job key, role_level key, login_time key, login_ip key
	 * @param listener
	 */
	public static void role_login(Map<String, String> params,
			final OperateListener listener) {
		check();
		params.put(OperateParams.GAME_ID, instance.game_id);
		params.put(OperateParams.GROUP_ID, "2");
		params.put(OperateParams.CHANNEL_ID, instance.channel_id);
		operate_url = "https://gameapi.example/role_login.php";
		instance.request(params, listener);
	}

	/**
	 * 角色升级接口
	 * 
	 * @param params 包含 user_id key, server_id key, role_name key, role_job key,
	 *               role_level key, role_id key, upgrade_time key, arrive_time key
	 * @param listener
	 */
	public static void role_upgrade(Map<String, String> params,
			final OperateListener listener) {
		check();
		params.put(OperateParams.GAME_ID, instance.game_id);
		params.put(OperateParams.GROUP_ID, "2");
		params.put(OperateParams.CHANNEL_ID, instance.channel_id);
		operate_url = "https://gameapi.example/role_upgrade.php";
		instance.request(params, listener);
	}

	/**
	 * The listener must be non-null, since both response callbacks call it directly.
	 */
	private void request(Map<String, String> params,
			final OperateListener listener) {
		// For example, {game_id=7, group_id=2} becomes "game_id=7&group_id=2", with pairs in
		// HashMap iteration order and values not URL-encoded.
		String data = this.getUrlParams(params);
		// With Base64.DEFAULT the encoder inserts line breaks into long output and adds a trailing
		// newline, and those characters are part of the string that gets signed.
		data = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
		// The signature is SHA-256 over the encoded payload followed directly by the key, with no
		// separator, so the server must concatenate them the same way.
		String sign = Sha256.sha256(data + key);
		// The map is emptied and reused, so only the data and sign fields are posted.
		params.clear();
		params.put("data", data);
		params.put("sign", sign);
		http.post(operate_url, new RequestParams(params),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						listener.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// On failure the listener gets no error detail; the stack trace is only
						// printed.
						error.printStackTrace();
						listener.onFail();
					}
				});

	}

	/**
	 * The counter i tracks the position so that only the last pair has no trailing "&"; an empty
	 * map gives "", and a null value is written as the text "null".
	 */
	private String getUrlParams(Map<String, String> params) {
		Iterator<String> iter = params.keySet().iterator();
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (iter.hasNext()) {
			i++;
			String key = iter.next();
			String value = params.get(key);
			if (i < params.size()) {
				sb.append(key + "=" + value + "&");
			} else {
				sb.append(key + "=" + value);
			}
		}
		return sb.toString();

	}

	/**
	 * Returns null when the package lookup fails, when the app has no meta-data bundle or when the
	 * key is absent; init turns that null into an exception.
	 */
	private Object readKey(Context context, String keyName) {
		ApplicationInfo appi;
		Object o = null;
		try {
			appi = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appi.metaData;
			o = bundle == null ? null : bundle.get(keyName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return o;
	}

}
