/*
 * Mutable static fields that are read at request time, so they must be set before the first
 * request. APP_CLIENT_SECRET is both the MD5 signing secret and the DES key for stored
 * credentials. SIGN_TYPE selects RSA with PRIVATE_KEY only when it equals "RSA" in any letter
 * case.
 */
package com.normerex.sdk;

/**
 * SDK的全局配置，由NGSdkManager.init从sdk_config.json、AndroidManifest.xml或代码填入
 */
public class BaseConfig {

	public static String APP_ID = "";
	public static String APP_CLIENT_SECRET = "";
	public static String PARTNER_MARK = "";
	public static String CHANNEL_MARK = "";
	public static String PUBLIC_KEY = "";
	public static String PRIVATE_KEY = "";
	public static String SIGN_TYPE = "MD5";
	public static String weixin_app_id = "";

	// SDK版本
	public static String VERSION = "1.0.0";
	// 调试输出
	public static boolean debug = false;

	// 本机号码（从SIM卡读取）
	public static String PHONE = "";
	// 一键注册
	public static boolean one_register = false;
	// 快速注册方式：mobile或username
	public static String fast_register = "";
	// 可用的第三方登录平台
	public static String login_platform = "";
}
