/*
 * Shows the result of a WeChat payment and reports it through the inherited listener. The WeChat
 * API object passes results from the launching intent, and from later intents, to onResp. A
 * success code there starts a server status query in findOrder, and either that reply or the error
 * code sets errorNum and state. exit runs from the close button or the back key: it either
 * finishes or sends failure or pending JSON to the listener, while success is sent straight from
 * the query callback.
 */
package com.syrevo.zzbx.xinyousdk.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.normerex.sdk.ActivityCharge2;
import com.normerex.sdk.BaseActivity;
import com.normerex.sdk.HttpActionFactory;
import com.normerex.sdk.utils.AppUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{

	private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;
    TextView tv_msg;
    Button btn_close;
    
    //退出时：0直接关闭、1回调支付失败、2回调支付待处理
    int state = 0;
    /**
     * Set together with state; exit reads it only in states 1 and 2, and every path that sets
     * those states assigns it first.
     */
    int errorNum = 0;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(AppUtil.getId(this, "syrevo_pay_result", "layout", getPackageName()));
		
		// Looked up before handleIntent so it is ready when onResp writes the message.
		tv_msg = (TextView) findViewById(AppUtil.getId(this, "tv_money", "id", getPackageName()));
		
    	// The app id, trade_no, order_number and weixin_money are all static fields read from
    	// ActivityCharge2.
    	api = WXAPIFactory.createWXAPI(this, ActivityCharge2.app_id);
        api.handleIntent(getIntent(), this);
        
        
        btn_close = (Button) findViewById(AppUtil.getId(this, "syrevo_btn_login", "id", getPackageName()));
        btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exit();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent keeps getIntent current; handleIntent then runs onResp again,
		// overwriting state and errorNum.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		//5：微信支付结果
		if(resp.getType() == 5) {
			// Error codes other than -2, -1 and 0 leave the message and state unchanged, so
			// closing just finishes.
			switch (resp.errCode) {
			case -2:
				tv_msg.setText("交易取消(5004)");
				errorNum = 5004;
				state = 0;
				break;
				
			case -1:
				tv_msg.setText("身份验证失败(5003)");
				errorNum = 5003;
				state = 1;
				break;
				
			case 0:
				// Code 0 alone is not taken as success; the server's pay_status decides.
				findOrder(ActivityCharge2.trade_no);
				break;
			}
			
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
			
		// The key still goes to the superclass after exit, so its default back handling runs as
		// well.
		return super.onKeyDown(keyCode, event);
	}
	
	private void exit() {
		// Any state other than 1 or 2 finishes the activity. States 1 and 2 do not call finish
		// here, and send nothing when listener is null.
		switch (state) {
		case 0:
			finish();
			break;
			
		case 1:
			
			if(listener != null) {
				JSONObject jsonRes = new JSONObject();
				try {
					jsonRes.put("state", true);
					jsonRes.put("errorNum", errorNum);
					jsonRes.put("msg", "微信支付失败");
					jsonRes.put("trade_no", ActivityCharge2.trade_no);

					AppUtil.clearActivity();
					listener.onFail(jsonRes.toString());
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
			
		case 2:
			if(listener != null) {
				JSONObject jsonRes = new JSONObject();
				try {
					jsonRes.put("state", true);
					jsonRes.put("errorNum", errorNum);
					jsonRes.put("msg", "微信支付待处理");
					jsonRes.put("trade_no", ActivityCharge2.trade_no);

					AppUtil.clearActivity();
					listener.onProcess(jsonRes.toString());
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		
	}
	
	void findOrder(String trade_no) {
		loading("正在处理支付结果...");
		
		action.payStatus(trade_no, new HttpActionFactory.OnActionListener() {
			
			@Override
			public void onSuccess(String content) {
				hideLoading();
				
				try {
					JSONObject json = new JSONObject(content);
					// optInt gives 0 when pay_status is absent, so a reply of {} counts as
					// processing: state 2, errorNum 5005, and an abnormal-order report.
					int pay_status = json.optInt("pay_status");
					
					//1代表支付成功，0代表处理中，2代表支付失败，3.支付超时
					if(pay_status == 1) {
						
						// Success is reported at once rather than through exit, and state is left
						// as it was.
						if(listener != null) {
							JSONObject jsonRes = new JSONObject();
							try {
								jsonRes.put("state", true);
								jsonRes.put("errorNum", 5000);
								jsonRes.put("msg", "微信支付成功");
								jsonRes.put("money", ActivityCharge2.weixin_money);
								
								AppUtil.clearActivity();
								listener.onSuccess(jsonRes.toString());
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
					} else {
						
						// A pay_status outside 0, 2 and 3 keeps msg empty, which clears the text,
						// and leaves state unchanged.
						String msg = "";
						switch (pay_status) {
						case 0:
							msg = "支付处理中(5005)";
							errorNum = 5005;
							
							state = 2;
							
							// Only the processing case reports the order to the server as
							// abnormal, with both order_number and trade_no.
							action.submitAbnormalOrder(ActivityCharge2.order_number, ActivityCharge2.trade_no, "微信支付成功");
							
							break;
							
						case 2:
							msg = "支付失败(5006)";
							errorNum = 5006;
							state = 1;
							break;
							
						case 3:
							msg = "支付超时(5007)";
							errorNum = 5007;
							state = 1;
							break;
						}
						
						tv_msg.setText(msg);
					}
					
				} catch (Exception e) {
					
					// Content that fails to parse leaves state unchanged; loading was already
					// hidden above.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFail() {
				super.onFail();
				// After a failed request state stays as it was, normally 0, so closing just
				// finishes.
				hideLoading();
			};
		});
		
	}

}
