// Stand-in for the WeChat SDK's WXAPIFactory. WeChat is not installed here unless a test calls
// setAppInstalled(true); sendReq keeps the last request (lastReq()). handleIntent hands the pay
// result in the intent's extras (EXTRA_TYPE, EXTRA_ERRCODE, EXTRA_ERRSTR) to handler.onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	public static final String EXTRA_TYPE = "_wxapi_command_type";
	public static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
	public static final String EXTRA_ERRSTR = "_wxapi_baseresp_errstr";
	private static volatile boolean installed;
	private static volatile BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				return installed;
			}

			@Override
			public int getWXAppSupportAPI() {
				return installed ? 0x22000001 : 0;
			}

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
					return false;
				}
				final int type = intent.getIntExtra(EXTRA_TYPE, 5);
				BaseResp resp = new BaseResp() {
					@Override
					public int getType() {
						return type;
					}
				};
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
				resp.errStr = intent.getStringExtra(EXTRA_ERRSTR);
				handler.onResp(resp);
				return true;
			}
		};
	}

	/** For tests: whether WeChat counts as installed. */
	public static void setAppInstalled(boolean value) {
		installed = value;
	}

	/** For tests: the last request sendReq was given. */
	public static BaseReq lastReq() {
		return lastReq;
	}
}
