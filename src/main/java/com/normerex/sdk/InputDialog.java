/*
 * Dialog with a money field plus OK and Cancel buttons whose click handlers the caller supplies.
 * Views are looked up in onCreate, which runs on the first show() or create(). Before that,
 * getEditView returns null and both listener setters throw NullPointerException.
 */
package com.normerex.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.normerex.sdk.utils.AppUtil;

public class InputDialog extends Dialog {// 修改充值金额

	Activity context;
	EditText et_money;
	Button btn_ok;
	Button btn_cancel;

	public InputDialog(Activity context) {
		super(context);
		this.context = context;
	}

	/**
	 * Resource ids are looked up by name in the host app's package at run time, giving 0 when a
	 * name is not found.
	 */
	int getId(String type, String name) {
		return AppUtil.getId(context, name, type, context.getPackageName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getId("layout", "syrevo_dialog_input"));
		et_money = (EditText) findViewById(getId("id", "syrevo_input_et_money"));
		btn_ok = (Button) findViewById(getId("id", "syrevo_input_btn_ok"));
		btn_cancel = (Button) findViewById(getId("id", "syrevo_input_btn_cancel"));
	}

	/** 金额输入框, show()之后可用 */
	public EditText getEditView() {
		return et_money;
	}

	public void setOkBtnListener(View.OnClickListener l) {
		// Call only after show(), because btn_ok is set in onCreate.
		btn_ok.setOnClickListener(l);
	}

	public void setCancelBtnListener(View.OnClickListener l) {
		btn_cancel.setOnClickListener(l);
	}
}
