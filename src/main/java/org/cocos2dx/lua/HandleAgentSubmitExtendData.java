/*
 * Forwards role events from the game to the ad SDK. It parses a JSON argument on the UI thread
 * and, by datatype, calls register, login or updateLevel, logging any success content. handle
 * returns an empty string at once, so the caller gets no result from the SDK.
 */
package org.cocos2dx.lua;

import android.util.Log;

import com.normerex.ad.sdk.AdListener;
import com.normerex.ad.sdk.AdManager;

import org.json.JSONObject;

class HandleAgentSubmitExtendData implements IHandler {
	@Override
	public String handle(AppInterface app, String fun, final String arg,
			String key) throws Exception {

		// Because the work is posted to the UI thread, parse errors only arise inside the Runnable
		// and never leave handle as exceptions.
		app._activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Log.e("ax2_submit_content:", arg);
					try {
						JSONObject jsonObject = new JSONObject(arg);
						//datatype 1:创角 2:上报登陆 4:升级
						int datatype = jsonObject.getInt("datatype");
						String role_id = jsonObject.getString("role_id");
						String level = jsonObject.getString("level");
						//以下字段必须存在，缺失时不上报
						jsonObject.getString("uid");
						String serverId = jsonObject.getString("serverId");
						String platform = jsonObject.getString("platform");
						jsonObject.getString("order");
						String role_name = jsonObject.getString("role_name");
						jsonObject.getString("amount");
						// For example, datatype 4 goes to updateLevel, whose arguments start with
						// serverId, unlike register and login. Datatype 3 or any other value sends
						// nothing.
						if (datatype == 1) {
							AdManager.register(role_name, serverId, new AdListener() {
								@Override
								public void onSuccess(String content) {
									Log.e("ax2_submit_result:", content);
								}
								
								@Override
								public void onFail() {
									
								}
							});
						} else if (datatype == 2) {
							AdManager.login(role_name, serverId, role_id, platform, new AdListener() {
								@Override
								public void onSuccess(String content) {
									Log.e("ax2_submit_result:", content);
								}
								
								@Override
								public void onFail() {
									
								}
							});
						} else if (datatype == 4) {
							AdManager.updateLevel(serverId, role_name, level, role_id, platform, new AdListener() {
								@Override
								public void onSuccess(String content) {
									Log.e("ax2_submit_result:", content);
								}
								
								@Override
								public void onFail() {
									
								}
							});
						}
					} catch (Exception e) {
					}

					
					
				} catch (Exception e) {
				}
			}
		});
		return "";
	}
}
