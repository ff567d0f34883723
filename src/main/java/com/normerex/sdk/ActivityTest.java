/*
 * Test screen that opens the SDK's share prompt on creation, with fixed title, chooser and message
 * text.
 */
package com.normerex.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.normerex.sdk.utils.AppUtil;

public class ActivityTest extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtil.shareMsg(this, "一键分享", "分享到...", "尼玛呀",
				null);

	}

}
