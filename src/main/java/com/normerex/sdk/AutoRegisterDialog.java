/*
 * One-tap registration dialog: the register button calls action.autoRegister, while two text links
 * open LoginDialog or RegisterDialog instead. Both follow-up dialogs get this dialog's intent and
 * listener, so their results reach the same caller. When NGSdkManager.hideSyrevoLogo is set the
 * title loses its logo.
 */
package com.normerex.sdk;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.normerex.sdk.utils.AppUtil;

class AutoRegisterDialog extends BaseDialog implements View.OnClickListener {
	public int getId(String id, String name) {
		return AppUtil.getId(context, name, id, context.getPackageName());
	}

	Context context;
	TextView tv_login;
	TextView tv_user;
	Button btn;

	public AutoRegisterDialog(Context context) {
		super(context);
		this.context = context;
	}

	public AutoRegisterDialog(Context context, Intent intent) {
		super(context, intent);
		this.context = context;
	}

	@Override
	public int onLayoutResId() {
		return getId("layout", "syrevo_dialog_register5");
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

		btn = (Button) findViewById(getId("id", "syrevo_btn_register"));// 注册
		btn.setOnClickListener(this);

		// The view with id syrevo_tv_findpass serves as the link to the login dialog, and the one
		// with id tv_money as the link to manual registration.
		tv_login = (TextView) findViewById(getId("id", "syrevo_tv_findpass"));
		tv_login.setOnClickListener(this);

		tv_user = (TextView) findViewById(getId("id", "tv_money"));
		tv_user.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == btn) {

			action.autoRegister();

		} else if (v == tv_login) {// 去登录

			// Passing intent and listener on lets the login flow report to whoever opened this
			// dialog.
			LoginDialog ld = new LoginDialog(getContext(), intent);
			ld.setListener(listener);
			ld.show();

		} else if (v == tv_user) {
			RegisterDialog rd = new RegisterDialog(getContext(), intent);
			rd.setListener(listener);
			rd.show();
		}
	}

}
