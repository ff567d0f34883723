/*
 * Registers an account by username and password. The form checks the username, the password format
 * and the agreement checkbox, in that order, before calling action.register. A link switches to
 * MobileRegisterDialog, reusing a stacked instance when one matches and hiding this one, and
 * another link opens the agreement page.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.normerex.sdk.utils.AppUtil;

class RegisterDialog extends BaseDialog implements android.view.View.OnClickListener {

	EditText et_user;
	EditText et_pass;
	Button btn;
	TextView tv_mobile_register;
	TextView tv_xieyi;
	CheckBox cb;
	public RegisterDialog(Context context) {
		super(context);
	}
	
	public RegisterDialog(Context context,Intent intent) {
		super(context,intent);
	}
	
	@Override
	public int onLayoutResId() {
		return getId("layout", "syrevo_dialog_register4");
	}

	@Override
	public void onAfterOnCreate() {
		TextView title_font = (TextView) findViewById(getId("id", "syrevo_dialog_title_font"));
		if(NGSdkManager.hideSyrevoLogo){
			title_font.setText("用户注册");
			title_font.setCompoundDrawables(null, null, null, null);
		}
		// The username is read from the view with id syrevo_et_code.
		et_user = (EditText)findViewById(getId("id", "syrevo_et_code"));
		et_pass = (EditText)findViewById(getId("id", "syrevo_et_pass"));
		btn = (Button)findViewById(getId("id", "syrevo_btn_register"));
		btn.setOnClickListener(this);
		tv_mobile_register = (TextView)findViewById(getId("id", "syrevo_tv_findpass"));
		tv_mobile_register.setOnClickListener(this);
		tv_mobile_register.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		tv_mobile_register.getPaint().setAntiAlias(true);
		
		tv_xieyi = (TextView)findViewById(getId("id", "tv_money"));
		tv_xieyi.setOnClickListener(this);
		cb = (CheckBox)findViewById(getId("id", "syrevo_cb"));
		
	}

	@Override
	public void onClick(View v) {
		if(v==btn){
			String pass = et_pass.getText().toString();
			String user = et_user.getText().toString();
			// Each failed check stops at its own message; action.register runs only when all five
			// checks pass, with the checkbox checked last.
			if (TextUtils.isEmpty(user)) {
				Toast.makeText(getContext(), "请输入账号", Toast.LENGTH_SHORT).show();
			} else if (!AppUtil.isLetter(user,4)) {
				AppUtil.showDialog(getContext(), "账号输入不合法\n账号为4-50位字母或数字的组合");
			} else if (TextUtils.isEmpty(pass)) {
				Toast.makeText(getContext(), "请输入密码", Toast.LENGTH_SHORT).show();
			} else if (!AppUtil.isPassword(et_pass.getText().toString())) {
				AppUtil.showDialog(getContext(), "密码输入不合法\n密码至少8位且必须是字母和数字组合");
			} else if (!cb.isChecked()) {
				AppUtil.showDialog(getContext(), "请选中云帆用户协议");
			} else {
				action.register(user, pass);
			}
		}else if(v==tv_mobile_register){
			MobileRegisterDialog rd = new MobileRegisterDialog(getContext(),intent);
			rd.setListener(listener);
			// If the stack holds a matching dialog, that instance is shown. This dialog is hidden
			// rather than dismissed, so it can come back when the user switches forms again.
			if(stack.contains(rd)){
				int i = stack.indexOf(rd);
				Dialog dialog = stack.get(i);
				dialog.show();
			}else{
				rd.show();
			}
			hide();
		}else if(v==tv_xieyi){
			// Opens the agreement page in ActivityWapCharge, passing the address in the "url"
			// extra.
			Intent i = new Intent(getContext(),ActivityWapCharge.class);
			i.putExtra("url", "http://www.gamevendor.example/legal_m.html");
			getContext().startActivity(i);
		}
	}
	
}
