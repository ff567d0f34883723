/*
 * Registration dialog for a phone number: the user enters only a password, which is checked for
 * emptiness and then by AppUtil.isPassword before action.register is called with BaseConfig.PHONE.
 * When NGSdkManager.hideSyrevoLogo is set the title becomes plain text and its drawables are
 * removed.
 */
package com.normerex.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.normerex.sdk.utils.AppUtil;

class AutoMobileRegisterDialog extends BaseDialog implements View.OnClickListener {
	/**
	 * Resolves resource ids by name in the host app's package, using the context stored by the
	 * constructors.
	 */
	public int getId(String id, String name) {
		return AppUtil.getId(context, name, id, context.getPackageName());
	}

	Context context;
	EditText et_pass;
	Button btn;

	public AutoMobileRegisterDialog(Context context) {
		super(context);
		this.context = context;
	}

	public AutoMobileRegisterDialog(Context context, Intent intent) {
		super(context, intent);
		this.context = context;
	}

	@Override
	public int onLayoutResId() {
		return getId("layout", "syrevo_dialog_register1");
	}

	/**
	 * 完成视图的初始化，这时父类的context,listener,intent已经被初始化
	 */

	@Override
	public void onAfterOnCreate() {
		TextView tv_title = (TextView) findViewById(getId("id",
				"syrevo_dialog_title_font"));
		if (NGSdkManager.hideSyrevoLogo) {
			tv_title.setText("用户注册");
			tv_title.setCompoundDrawables(null, null, null, null);
		}

		et_pass = (EditText) findViewById(getId("id", "syrevo_et_pass"));// 注册

		btn = (Button) findViewById(getId("id", "syrevo_btn_register"));// 注册
		btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == btn) {
			String pass = et_pass.getText().toString();
			// Empty input gets a short toast; non-empty input that breaks the rule gets a dialog
			// explaining it, and in both cases no request is sent.
			if (TextUtils.isEmpty(pass)) {
				Toast.makeText(getContext(), "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			} else {
				if (!AppUtil.isPassword(pass)) {
					AppUtil.showDialog(getContext(), "密码输入不合法\n密码至少8位且必须是字母或数字或字符组合");
					return;
				}
			}
			action.register(BaseConfig.PHONE,pass);

		}
	}

}
