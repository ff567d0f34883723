/*
 * Builds the login dialog, which restores saved credentials, checks and submits an account login,
 * and runs third-party login through ShareSDK. A platform button sets errorNum and calls
 * authorize, which either posts the cached token at once or starts showUser with this dialog as
 * the PlatformActionListener. onComplete, onError and onCancel post messages through UIHandler to
 * handleMessage. For a completed login, handleMessage splits the comma-joined result, stores it in
 * the preference config and reports a JSON string to the listener. ShareSDK is initialised in
 * onAfterOnCreate and stopped in onDestory, so platform objects are only created while the dialog
 * is alive.
 */
package com.normerex.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.normerex.sdk.utils.AppUtil;
import com.normerex.sdk.utils.DES;
import com.normerex.sdk.view.EditTextWithDel;
import com.normerex.sdk.view.PasswordEditTextWithDel;
import com.ta.util.config.TAIConfig;
import com.ta.util.config.TAPreferenceConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class LoginDialog extends BaseDialog implements View.OnClickListener,Handler.Callback,PlatformActionListener{

	private ImageView other_platform_line;
	private View weixin_login,qq_login, sinaweibo_login, other_platform_login;
	Button btn_login,btn_visitor_login;  
	private View btn_visitor_become_weixin;
	EditTextWithDel et_user;  
	PasswordEditTextWithDel et_pass;
	TextView tv_register,tv_findpass;
    /**
     * Code that the success JSON reports as "errorNum"; onClick sets it before each authorize
     * call: 350 for WeChat (login or visitor upgrade), 250 for QQ, 450 for Weibo.
     */
    private int errorNum=0;//错误类型
	/**
	 * What-codes posted through UIHandler; handleMessage switches on them to report success,
	 * failure or cancellation.
	 */
	private static final int MSG_AUTH_COMPLETE = 10;
	private static final int MSG_AUTH_ERROR = 20;
	private static final int MSG_AUTH_CANCEL = 30;


	public LoginDialog(Context context) {
		super(context);
	}
	public LoginDialog(Context context,Intent intent) {
		super(context,intent);
		
	}

	@Override
	public void onAfterOnCreate() {
		TextView title_font = (TextView) findViewById(getId("id", "syrevo_dialog_title_font"));
		// With the flag set, the title becomes plain text and its compound drawables are removed.
		if(NGSdkManager.hideSyrevoLogo){
			title_font.setText("用户登录");
			title_font.setCompoundDrawables(null, null, null, null);
		}

		TAIConfig config = TAPreferenceConfig.getPreferenceConfig(getContext());
		config.loadConfig();
		
		// Must run before onClick builds Wechat, QQ or SinaWeibo objects; onDestory calls stopSDK
		// to pair with it.
		ShareSDK.initSDK(mContext);
		weixin_login = findViewById(getId("id", "syrevo_item_weixin_login"));
		weixin_login.setOnClickListener(this);

		qq_login = findViewById(getId("id", "syrevo_item_qq_login"));
		qq_login.setOnClickListener(this);

		sinaweibo_login = findViewById(getId("id", "syrevo_item_sinaweibo_login"));
		sinaweibo_login.setOnClickListener(this);

		other_platform_login = findViewById(getId("id", "syrevo_other_platform_login_view"));
		other_platform_line = (ImageView) findViewById(getId("id", "syrevo_other_platform_line"));

		//根据配置决定是否显示第三方登录
        BaseConfig.login_platform = config.getString("login_platform", "");
		// The setting is also written to BaseConfig, so other code sees the same value. Matching
		// is by substring: "qq,weixin" hides only the Weibo button, and an empty value leaves all
		// three visible.
		String login_platform = BaseConfig.login_platform;

		if(!TextUtils.isEmpty(login_platform)){
            if(!login_platform.contains("qq")) qq_login.setVisibility(View.GONE);
            if(!login_platform.contains("weixin")) weixin_login.setVisibility(View.GONE);
            if(!login_platform.contains("weibo")) sinaweibo_login.setVisibility(View.GONE);
            // If none of the three names appears (for example "other"), the whole third-party
            // section and its divider line are hidden as well.
            if(!login_platform.contains("qq") && !login_platform.contains("weixin") && !login_platform.contains("weibo")){
                other_platform_login.setVisibility(View.GONE);
                other_platform_line.setVisibility(View.GONE);
            }

		}
		
		et_user = (EditTextWithDel)findViewById(getId("id", "syrevo_et_user"));
		et_pass = (PasswordEditTextWithDel)findViewById(getId("id", "syrevo_et_pass"));
		
		btn_login = (Button)findViewById(getId("id", "syrevo_btn_login"));
		btn_visitor_login = (Button)findViewById(getId("id", "syrevo_btn_visitor_login"));
		tv_register = (TextView)findViewById(getId("id", "syrevo_tv_register"));
		btn_visitor_become_weixin = findViewById(getId("id", "syrevo_btn_visitor_become_weixin"));
		btn_login.setOnClickListener(this);
		btn_visitor_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_findpass = (TextView)findViewById(getId("id", "syrevo_tv_findpass"));
		tv_findpass.setOnClickListener(this);
		btn_visitor_become_weixin.setOnClickListener(this);
		// Saved username and password are stored DES-encrypted with the client secret and are
		// decrypted before filling the fields. The password is decrypted first, so if only the
		// username fails, the password is still filled; any exception is only logged.
		try {
			String password = config.getString("password", "");
			String username = config.getString("username", "");
			if(!password.equals("")){
				password = new DES(BaseConfig.APP_CLIENT_SECRET).decrypt(password);
				et_pass.setText(password);
			}
			if(!username.equals("")){
				username = new DES(BaseConfig.APP_CLIENT_SECRET).decrypt(username);
				et_user.setText(username);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		tv_findpass.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		tv_findpass.getPaint().setAntiAlias(true); 
		
		tv_register.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		tv_register.getPaint().setAntiAlias(true); 

		// Comparing against Boolean.TRUE makes a missing or non-Boolean stored value count as
		// false. When true, the visitor button is replaced by the WeChat upgrade button.
		vistor_become_weixin = Boolean.TRUE.equals(NGSdkManager.readKey(getContext(), "vistor_become_weixin"));
		
		if(vistor_become_weixin){
			btn_visitor_login.setVisibility(View.GONE);
			btn_visitor_become_weixin.setVisibility(View.VISIBLE);
		}
		
	}
	
	private boolean vistor_become_weixin;

	@Override
	public int onLayoutResId() {
		return getId("layout", "syrevo_dialog_login_port");
	}

	@Override
	public void onClick(View v) {
		if(v == btn_visitor_login){
			action.visitorLogin();
		}else if(v == btn_visitor_become_weixin){
			errorNum = 350;
			authorize(new Wechat(mContext));
			
		}else if(v == btn_login){
			// Checks run in order: empty username gives a toast, a username rejected by isLetter
			// gives a dialog, and an empty password gives a toast. Only then is action.login
			// called; the password format is not checked here.
			if(TextUtils.isEmpty(et_user.getText().toString())){
				Toast.makeText(getContext(), "请输入用户名", Toast.LENGTH_SHORT).show();
			}else if(!AppUtil.isLetter(et_user.getText().toString(),4)){
				AppUtil.showDialog(getContext(), "用户名不合法\n用户名为4-50位字母或数字组合");
			}else if(TextUtils.isEmpty(et_pass.getText().toString())){
				Toast.makeText(getContext(), "请输入密码", Toast.LENGTH_SHORT).show();
			}else{
                action.login(et_user.getText().toString(), et_pass.getText().toString());
			}
		}else if(v == tv_register){

            // fast_register picks the sign-up screen. "mobile" uses MobileRegisterDialog when
            // BaseConfig.PHONE is empty and AutoMobileRegisterDialog otherwise; "username" uses
            // RegisterDialog. Any other value opens nothing. Each dialog gets this listener, so
            // its result reaches the same caller.
            if(BaseConfig.fast_register.equals("mobile")){
                BaseDialog rd = TextUtils.isEmpty(BaseConfig.PHONE) ? new MobileRegisterDialog(getContext(),
						intent) : new AutoMobileRegisterDialog(getContext(), intent);
                rd.setListener(listener);
                rd.show();
            }else if(BaseConfig.fast_register.equals("username")){
                RegisterDialog rd = new RegisterDialog(getContext(),
						intent);
                rd.setListener(listener);
                rd.show();
            }

		}else if(v == tv_findpass){
			FindPassDialog rd = new FindPassDialog(getContext(),
					intent);
			rd.setListener(listener);
			// Passes the username currently typed so the recovery dialog can start from it.
			rd.setUser(et_user.getText().toString());
			rd.show();
		}else if(v == weixin_login){
			errorNum = 350;
			authorize(new Wechat(mContext));
		}else if(v == qq_login){
			errorNum = 250;
			authorize(new QQ(mContext));

		}else if(v == sinaweibo_login){
			errorNum = 450;
			authorize(new SinaWeibo(mContext));
		}
	}

	/**
	 * When offline, it shows a message and returns before loading() is called. Otherwise the
	 * loading view stays up until handleMessage hides it. A valid platform with a non-empty stored
	 * token is reused without prompting. A valid platform with an empty token, or an invalid one,
	 * falls through to showUser, which authorises and then calls back onComplete, onError or
	 * onCancel.
	 */
	private void authorize(Platform plat) {
		if (plat == null) {
			return;
		}
		if (!AppUtil.isDeviceOnline(mContext)) {
			AppUtil.showDialog(mContext,
					mContext.getString(getId("string", "syrevo_connected_fail_check_net")));
			return;
		}
		loading();
		if (plat.isValid()) {
			String user_id = plat.getDb().getUserId();
			String access_token = plat.getDb().getToken();
			long valid_time = plat.getDb().getExpiresTime();
			String refresh_token = plat.getDb().get("refresh_token");
			Log.d("LoginDialog:", "user_id:"+user_id);

			if (!TextUtils.isEmpty(access_token)) {
				Message msg = new Message();
				msg.what = MSG_AUTH_COMPLETE;
				// Fields in the order name, token, user id, expiry, refresh token. handleMessage
				// reads them by position, so this order must match onComplete's format.
				msg.obj = "" + plat.getName() + "," + access_token + "," + user_id
						+ "," + valid_time + "," + refresh_token;
				UIHandler.sendMessage(msg, this);
				return;
			}
		}else{
			Log.d("LoginDialog:", "授权失败,使用SSO授权");
		}
		plat.setPlatformActionListener(this);
		// true不使用SSO授权，false使用SSO授权
		plat.SSOSetting(false);
		plat.showUser(null);
	}

	/**
	 * Runs on the UI thread through UIHandler and hides the loading view for every message type
	 * before branching. Returns false.
	 */
	public boolean handleMessage(Message msg) {
		hideLoading();
		switch (msg.what) {
		case MSG_AUTH_COMPLETE: {
			String myobj = (String)msg.obj;
			Log.d("LoginDialog:", "授权成功");
			String[] loginResult = myobj.split(",");
			String platName = loginResult[0];
			String refresh_token = "";
			// Platform names are mapped to the lowercase names that are stored and reported; any
			// other name passes through unchanged. Only WeChat keeps the refresh token from field
			// 4. Example: "Wechat,abc,u1,7200,r9" gives platform weixin, token abc, open_id u1,
			// valid_time 7200, refresh_token r9.
			if ("QQ".equals(platName)) {
				platName = "qq";
			}else if ("Wechat".equals(platName)) {
				platName = "weixin";
				refresh_token = loginResult[4];
			} else if ("SinaWeibo".equals(platName)) {
				platName = "weibo";
			}

			String access_token = loginResult[1];
			String user_id = loginResult[2];
			long valid_time = Long.parseLong(loginResult[3]);//超时时间

			// Nothing is saved or reported when no listener is set. The stored access_token is the
			// one ModifyDialog later reads for password changes.
			if (listener != null ) {
				TAIConfig config = TAPreferenceConfig
						.getPreferenceConfig(getContext());
				config.loadConfig();
				config.setString("open_id", user_id);
				config.setString("platform", platName);
				config.setString("access_token", access_token);
				config.setLong("valid_time", valid_time);
				// The refresh token is written only when non-empty, so a QQ or Weibo login leaves
				// any earlier stored value in place.
				if(!TextUtils.isEmpty(refresh_token)) config.setString("refresh_token", refresh_token);

				AppUtil.clearDialog();
				try {
					// The reported JSON looks like
					// {"state":true,"errorNum":350,"msg":"ok","open_id":"u1","access_token":"abc","platform":"weixin"}.
					JSONObject obj = new JSONObject();
					obj.put("state", true);
					obj.put("errorNum",errorNum);
					obj.put("msg", "ok");
					obj.put("open_id",user_id);
					obj.put("access_token",access_token);
					obj.put("platform",platName);
					String loginResultJson = obj.toString();
					listener.onSuccess(loginResultJson);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			break;
		}
		case MSG_AUTH_ERROR: {
			Toast.makeText(mContext, "授权失败", Toast.LENGTH_SHORT).show();
			break;
		}
		case MSG_AUTH_CANCEL: {
			Toast.makeText(mContext, "授权取消", Toast.LENGTH_SHORT).show();
			break;
		}
		}
		return false;
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Only the user-info action started by showUser is handled. It posts the same comma-joined
		// format that authorize builds for cached tokens.
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			String access_token = platform.getDb().getToken();
			String user_id = platform.getDb().getUserId();
			long valid_time = platform.getDb().getExpiresTime();

			String refresh_token = platform.getDb().get("refresh_token");
			Log.d("onComplete:", "授权完成");
			msg.obj = ""+platform.getName()+","+access_token+","+user_id+","+valid_time+","+refresh_token;
			UIHandler.sendMessage(msg, this);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			// Removing the account clears the stored authorisation, so the next attempt does not
			// pass isValid and takes the showUser path again. The stack trace is printed for every
			// action.
			platform.removeAccount();
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}
	
	@Override
	protected void onDestory() {
		super.onDestory();
		// Stops ShareSDK to pair with the initSDK call in onAfterOnCreate.
		ShareSDK.stopSDK(mContext);
	}
}
