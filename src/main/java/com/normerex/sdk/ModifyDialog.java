/*
 * Lets the user change their password. It checks that the old and new passwords are non-empty and
 * that the new one passes isPassword. It then sends both, with the access_token from the
 * preference config, through action.modifyPass. The old password is read from the view with id
 * syrevo_et_code.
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
import com.ta.util.config.TAIConfig;
import com.ta.util.config.TAPreferenceConfig;

class ModifyDialog extends BaseDialog implements android.view.View.OnClickListener {

	EditText et_pass;
	EditText et_old_pass;
	Button btn;
	public ModifyDialog(Context context) {
		super(context);
	}
	
	public ModifyDialog(Context context,Intent intent) {
		super(context,intent);
	}
	
	@Override
	public void onAfterOnCreate() {
		TextView title_font = (TextView) findViewById(getId("id", "syrevo_dialog_title_font"));
		// Unlike the other dialogs, only the title drawable is removed here; the title text stays
		// as in the layout.
		if(NGSdkManager.hideSyrevoLogo){
			title_font.setCompoundDrawables(null, null, null, null);
		}
		et_old_pass = (EditText)findViewById(getId("id", "syrevo_et_code"));
		et_pass = (EditText)findViewById(getId("id", "syrevo_et_pass"));
		btn = (Button)findViewById(getId("id", "syrevo_btn_register"));
		btn.setOnClickListener(this);
	}

	@Override
	public int onLayoutResId() {
		return getId("layout","syrevo_dialog_modify");
	}


	@Override
	public void onClick(View v) {
		if(v==btn){
			String old_pass = et_old_pass.getText().toString();
			String pass = et_pass.getText().toString();
			if(TextUtils.isEmpty(old_pass)){
				Toast.makeText(getContext(), "请输入旧密码", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(pass)){
				Toast.makeText(getContext(), "请输入密码", Toast.LENGTH_SHORT).show();
			}else if(!AppUtil.isPassword(pass)){
				AppUtil.showDialog(getContext(), "密码输入不合法\n密码至少8位且必须是字母和数字组合");
			}else{
				// access_token is the value LoginDialog stores after a third-party login; if none
				// is stored, an empty string is sent.
				TAIConfig config = TAPreferenceConfig.getPreferenceConfig(getContext());
				config.loadConfig();
				String access_token = config.getString("access_token", "");
				action.modifyPass(access_token, old_pass, pass);
			}
		}
	}


}
