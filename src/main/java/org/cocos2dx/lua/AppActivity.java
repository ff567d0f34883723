/*
 * onCreate initializes NGSdkManager, then OperateManager, then gives the activity to AppInterface,
 * and finally opens the login flow with a listener that only logs each callback under the
 * AppActivity tag.
 */
package org.cocos2dx.lua;

// In a real game this extends the engine's Cocos2dxActivity; here a plain Activity, the program's start.

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.normerex.ad.sdk.OperateManager;
import com.normerex.sdk.NGListener;
import com.normerex.sdk.NGSdkManager;

public class AppActivity extends Activity {
	private static final String TAG = "AppActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NGSdkManager.init(this);
		OperateManager.init(this);
		AppInterface.init(this);
		// The null last argument means no activity follows the login; the tests show that an
		// Intent passed there is started after a successful login.
		NGSdkManager.showLogin(this, new NGListener() {
			@Override
			public void onSuccess(String result) {
				Log.i(TAG, "login onSuccess: " + result);
			}

			@Override
			public void onFail(String result) {
				Log.i(TAG, "login onFail: " + result);
			}

			@Override
			public void onProcess(String json) {
				Log.i(TAG, "login onProcess: " + json);
			}

			@Override
			public void onDismiss() {
				Log.i(TAG, "login onDismiss");
			}
		}, null);
	}

}
