/*
 * Takes an account name and submits it through HttpActionFactory.findPass, or shows a toast when
 * the field is empty. setUser works before or after the views exist: the value is kept in user and
 * copied into the field once onAfterOnCreate runs.
 */
package com.normerex.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 找回密码：新密码发到账号绑定的手机
 */
class FindPassDialog extends BaseDialog implements View.OnClickListener {

	EditText et_user;
	Button btn;
	private String user = "";

	public FindPassDialog(Context context) {
		super(context);
	}

	public FindPassDialog(Context context, Intent intent) {
		super(context, intent);
	}

	// 账号输入框的初始内容
	public void setUser(String user) {
		// Before onCreate, et_user is null, so the stored value is applied later in
		// onAfterOnCreate.
		this.user = user;
		if (et_user != null)
			et_user.setText(user);
	}

	@Override
	public int onLayoutResId() {
		return getId("layout", "syrevo_dialog_findpass");
	}

	@Override
	public void onAfterOnCreate() {
		et_user = (EditText) findViewById(getId("id", "syrevo_et_user"));
		et_user.setText(user);
		btn = (Button) findViewById(getId("id", "syrevo_btn_register"));
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btn) {
			// The field's current text, not the preset user, is what gets submitted.
			String user = et_user.getText().toString();
			if (TextUtils.isEmpty(user)) {
				Toast.makeText(getContext(), "请输入用户名", Toast.LENGTH_SHORT).show();
			} else {
				action.findPass(user);
			}
		}
	}
}
