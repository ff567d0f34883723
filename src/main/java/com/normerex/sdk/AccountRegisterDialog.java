/*
 * Dialog for the last step of phone registration: the user enters the SMS code and a password, and
 * a label counts down before a resend is allowed. setPhoneNumber must supply the number before the
 * user acts, since both registration and resend send it. The countdown task runs on the inherited
 * handler: it starts when the view is built, restarts after a successful resend and stops when a
 * code is set or the dialog is destroyed.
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

/**
 * 用户注册
 * 
 */
class AccountRegisterDialog extends BaseDialog implements View.OnClickListener {

	Context context;
	EditText et_code, et_pass;
	TextView tv_time;
	Button btn;
	int second = 120;
	String phone = "";
	private Runnable task = new Runnable() {
		@Override
		public void run() {
			// The counter counts down from 119 and stops after showing "1秒": with second at 1, 1 -
			// 1 > 0 fails, so the counter resets to 120 and the label offers a resend.
			if (second - 1 > 0) {
				second--;
				tv_time.setText(second + "秒");
				// A disabled view fires no click, so no resend is possible during the countdown.
				tv_time.setEnabled(false);
				handler.postDelayed(this, 1000);
			} else {
				second = 120;
				tv_time.setText("重发");
				tv_time.setEnabled(true);
				// Also drops any other queued post of this task.
				handler.removeCallbacks(task);
			}
		}
	};

	public AccountRegisterDialog(Context context) {
		super(context);
		this.context = context;
	}

	public AccountRegisterDialog(Context context, Intent intent) {
		super(context, intent);
		this.context = context;
	}

	@Override
	public int onLayoutResId() {
		return AppUtil.getId(context, "syrevo_dialog_register3", "layout",
				context.getPackageName());
	}

	@Override
	public void onAfterOnCreate() {
		TextView textView = (TextView) (findViewById(AppUtil.getId(context,
				"syrevo_dialog_title_font", "id", context.getPackageName())));
		if (NGSdkManager.hideSyrevoLogo) {
			textView.setText("用户注册");
			textView.setCompoundDrawables(null, null, null, null);
		}
		et_code = (EditText) findViewById(AppUtil.getId(context,
				"syrevo_et_code", "id", context.getPackageName()));
		et_pass = (EditText) findViewById(AppUtil.getId(context,
				"syrevo_et_pass", "id", context.getPackageName()));
		btn = (Button) findViewById(AppUtil.getId(context,
				"syrevo_btn_register", "id", context.getPackageName()));
		btn.setOnClickListener(this);
		tv_time = (TextView) findViewById(AppUtil.getId(context,
				"syrevo_tv_verify_code", "id", context.getPackageName()));
		tv_time.setOnClickListener(this);
		handler.postDelayed(task, 1000);
	}

	@Override
	public void onClick(View v) {
		if (v == btn) {
			String pass = et_pass.getText().toString();
			String code = et_code.getText().toString();
			// Checks run in order and return at the first failure, so the user sees one message at
			// a time.
			if (TextUtils.isEmpty(code)) {
				Toast.makeText(getContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!AppUtil.isNumber(code, 6)) {
				AppUtil.showDialog(getContext(), "请输入6位数字验证码");
				return;
			}
			if (TextUtils.isEmpty(pass)) {
				Toast.makeText(getContext(), "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}

			if (!AppUtil.isPassword(et_pass.getText().toString())) {
				AppUtil.showDialog(getContext(),
						"密码输入不合法\n密码至少8位且必须是字母或数字字符组合");
				return;
			}
			action.mobileRegister(phone, code, pass);
		} else if (v == tv_time) {
			action.exists(phone, "1", new HttpActionFactory.OnActionListener() {

				@Override
				public void onSuccess(String content) {
					// The countdown restarts only after the server call succeeds, so a failed
					// resend leaves the label clickable.
					handler.postDelayed(task, 1000);
				}
			});

		}
	}

	@Override
	protected void setCode(String code) {
		super.setCode(code);
		et_code.setText(code);
		second = 120;
		tv_time.setText("重发");
		// Once a code has arrived, the resend label stays disabled and the countdown is cancelled.
		tv_time.setEnabled(false);
		handler.removeCallbacks(task);
	}

	@Override
	protected void onDestory() {
		super.onDestory();
		// Removing the task stops it from touching the label after the dialog has been destroyed.
		handler.removeCallbacks(task);
	}

	/**
	 * phone is the number used for both registration and resend. It stays empty until this
	 * is called.
	 */
	public void setPhoneNumber(String number) {
		this.phone = number;
	}

}
