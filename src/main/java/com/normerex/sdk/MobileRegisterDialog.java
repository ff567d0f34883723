/*
 * Runs the first step of phone-number registration. It prefills the number from the SIM, checks it
 * and the agreement checkbox, then calls action.exists. Only when that call succeeds does it open
 * AccountRegisterDialog with the phone number. The same form also links to username registration
 * and opens the agreement page.
 */
package com.normerex.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.normerex.sdk.utils.AppUtil;
import com.normerex.sdk.utils.SimUtil;
import com.normerex.sdk.view.EditTextWithDel;

class MobileRegisterDialog extends BaseDialog implements android.view.View.OnClickListener {

	EditTextWithDel et_phone;
	Button btn;
	TextView tv_register;
	TextView tv_xieyi;
	CheckBox cb;
	public MobileRegisterDialog(Context context) {
		super(context);
	}
	
	public MobileRegisterDialog(Context context,Intent intent) {
		super(context,intent);
	}

	@Override
	public int onLayoutResId() {
		return getId("layout","syrevo_dialog_register2");
	}

	@Override
	public void onAfterOnCreate() {
		TextView title_font = (TextView) findViewById(getId("id", "syrevo_dialog_title_font"));
		if(NGSdkManager.hideSyrevoLogo){
			title_font.setText("用户注册");
			title_font.setCompoundDrawables(null, null, null, null);
		}
		et_phone = (EditTextWithDel)findViewById(getId("id", "syrevo_et_phone"));
		btn = (Button)findViewById(getId("id", "syrevo_btn_register"));
		btn.setOnClickListener(this);
		// In this layout the view with id syrevo_tv_findpass is the link to username registration,
		// not password recovery.
		tv_register = (TextView)findViewById(getId("id", "syrevo_tv_findpass"));
		tv_register.setOnClickListener(this);
		tv_register.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		tv_register.getPaint().setAntiAlias(true); 
		
		tv_xieyi = (TextView)findViewById(getId("id", "tv_money"));
		tv_xieyi.setOnClickListener(this);
		cb = (CheckBox)findViewById(getId("id", "syrevo_cb"));
		// The field is left blank when no number can be read from the SIM.
		String phone = SimUtil.getPhoneNumber(getContext());
		if(!TextUtils.isEmpty(phone)){
			et_phone.setText(phone);
		}
	}

	@Override
	public void onClick(View v) {
		if(v==btn){
			final String phone = et_phone.getText().toString();
			// Order: an empty number gives a toast; a number accepted by isMobile then needs the
			// checkbox ticked; otherwise the number is reported as invalid.
			if(TextUtils.isEmpty(phone)){
				Toast.makeText(getContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
			}else if(AppUtil.isMobile(phone)){
				if(cb.isChecked()){
					// Only onSuccess is overridden, so the next step opens only when the exists
					// call succeeds. The outer listener is handed on so the final registration
					// result reaches the original caller.
					action.exists(phone,"1",new HttpActionFactory.OnActionListener() {
						
						@Override
						public void onSuccess(String content) {
							AccountRegisterDialog rd = new AccountRegisterDialog(MobileRegisterDialog.this.getContext(),
									MobileRegisterDialog.this.intent);
							rd.setListener(MobileRegisterDialog.super.listener);
							rd.setPhoneNumber(phone);
							rd.show();
						}
					});
				}else{
					AppUtil.showDialog(getContext(),"请选中云帆用户协议");
				}
			}else if(!AppUtil.isMobile(phone)){
				AppUtil.showDialog(getContext(), "手机号不合法");
			}
		}else if(v==tv_register){
			RegisterDialog rd = new RegisterDialog(getContext(),intent);
			rd.setListener(listener);
			// If the dialog stack reports a matching dialog, that instance is shown instead of the
			// new one. This dialog is then hidden rather than dismissed, so it can be shown again.
			if(stack.contains(rd)){
				int i = stack.indexOf(rd);
				Dialog dialog = stack.get(i);
				dialog.show();
			}else{
				rd.show();
			}
			hide();
		}else if(v==tv_xieyi){
			// The agreement page opens in ActivityWapCharge, which reads the address from the
			// "url" extra.
			Intent i = new Intent(getContext(),ActivityWapCharge.class);
			i.putExtra("url", "http://www.gamevendor.example/legal_m.html");
			getContext().startActivity(i);
		}
	}

}
