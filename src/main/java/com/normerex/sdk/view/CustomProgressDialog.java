/*
 * Shows a centered loading dialog that a touch outside does not cancel, with its style, layout and
 * text view looked up by resource name at runtime. The message is stored at construction and
 * applied in onCreate, and show does nothing for a null context or a finishing Activity.
 */
package com.normerex.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.normerex.sdk.utils.AppUtil;

public class CustomProgressDialog extends Dialog{

	String text="加载中...";
	TextView tv_mes;
	Context context;
	public CustomProgressDialog(Context context) {
		super(context, AppUtil.getId(context, "syrevo_CustomProgressDialog", "style",context.getPackageName()));
		this.context=context;
	}
	public CustomProgressDialog(Context context,String text) {
		this(context);
		this.context=context;
		// Null or empty text keeps the default message.
		if(!TextUtils.isEmpty(text))
			this.text=text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppUtil.getId(context,"syrevo_customprogressdialog","layout",context.getPackageName()));
		tv_mes=(TextView)findViewById(AppUtil.getId(context, "syrevo_customprogressdialog_tv","id",context.getPackageName()));
		tv_mes.setText(text);
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		this.setCanceledOnTouchOutside(false);
	}

	/**
	 * Works only after the dialog has been created, since the text view is assigned in onCreate;
	 * empty text is ignored.
	 */
	public void setMessage(String text){
		if(!TextUtils.isEmpty(text))
			tv_mes.setText(text);
	}

	@Override
	public void show() {
		if(context!=null){
			if(context instanceof Activity){
				Activity act=(Activity)context;
				if(act.isFinishing())return;
			}
			super.show();
		}
	}
}
