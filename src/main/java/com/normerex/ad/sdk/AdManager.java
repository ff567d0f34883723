/*
 * Builds a fresh string map of role details for each of three game events (role creation, role
 * login and level-up) and passes it, with the caller's listener, to the matching OperateManager
 * call. Each event stamps its own time field with the current Unix time in whole seconds from
 * now(). Nothing is kept between calls.
 */
package com.normerex.ad.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Role events of the game, reported through OperateManager (which must be initialised first).
 * platform is the account id the game gives and goes out as user_id.
 */
public class AdManager {

	/**
	 * Whole seconds, not milliseconds: 1700000000123 ms gives "1700000000".
	 */
	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * 创角
	 */
	public static void register(String role_name, String serverId,
			AdListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(OperateParams.ROLE_NAME, role_name);
		params.put(OperateParams.SERVER_ID, serverId);
		params.put(OperateParams.CREATE_TIME, now());
		OperateManager.role_create(params, listener);
	}

	/**
	 * 角色登录
	 */
	public static void login(String role_name, String serverId,
			String role_id, String platform, AdListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(OperateParams.ROLE_NAME, role_name);
		params.put(OperateParams.SERVER_ID, serverId);
		params.put(OperateParams.ROLE_ID, role_id);
		params.put(OperateParams.USER_ID, platform);
		params.put(OperateParams.LOGIN_TIME, now());
		OperateManager.role_login(params, listener);
	}

	/**
	 * 角色升级
	 */
	public static void updateLevel(String serverId, String role_name,
			String level, String role_id, String platform,
			AdListener listener) {
		// Read once so UPGRADE_TIME and ARRIVE_TIME hold the same value even if the second ticks
		// over between the two puts.
		String time = now();
		Map<String, String> params = new HashMap<String, String>();
		params.put(OperateParams.SERVER_ID, serverId);
		params.put(OperateParams.ROLE_NAME, role_name);
		params.put(OperateParams.ROLE_LEVEL, level);
		params.put(OperateParams.ROLE_ID, role_id);
		params.put(OperateParams.USER_ID, platform);
		params.put(OperateParams.UPGRADE_TIME, time);
		params.put(OperateParams.ARRIVE_TIME, time);
		OperateManager.role_upgrade(params, listener);
	}

}
