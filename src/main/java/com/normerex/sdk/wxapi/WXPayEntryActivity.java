/*
 * Receives WeChat SDK callbacks, reports the result, and confirms payment with the server before
 * telling the caller. Intents go through handleIntent to onResp; a pay response starts a status
 * query for ActivityCharge2.trade_no, whose reply either reports success through
 * BaseActivity.listener or shows the pending, failed or expired state. The app id and trade number
 * are static fields set elsewhere before this screen opens, and onDestroy empties both.
 */
package com.normerex.sdk.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppUtil.getId(this, "syrevo_pay_result", "layout", getPackageName()));
		
		tv_msg=(TextView)findViewById(AppUtil.getId(this, "tv_money", "id", getPackageName()));
    	
    	api = WXAPIFactory.createWXAPI(this, ActivityCharge2.app_id);
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest callback.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errStr);
		// Shown for every response type, before the pay check below.
		AppUtil.showDialog(this, "微信支付结果:"+resp.errStr);
		
		//resp.getType()=5:PayResp
        if(resp.getType()==5){
        	
        	AppUtil.showDialog(this, "微信支付结果:"+resp.errCode);
        	findOrder(ActivityCharge2.trade_no);
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCharge2.trade_no="";
		// Clearing these shared fields means a later launch must set them again before WeChat
		// returns here.
		ActivityCharge2.app_id="";
	}
	
	void findOrder(String trade_no){
		
		loading("正在处理支付结果...");
		action.payStatus(trade_no, new HttpActionFactory.OnActionListener() {
			
			@Override
			public void onSuccess(String content) {
				hideLoading();
//				1：支付成功；0：待支付；2：支付失败；3：订单过期
				try{
					JSONObject json=new JSONObject(content);
					// A missing pay_status reads as 0 and is shown as pending.
					int pay_status=json.optInt("pay_status");
					if(pay_status==1){
						//支付成功
						if(BaseActivity.listener!=null){
							JSONObject jsonRes=new JSONObject();
							try {
								jsonRes.put("state",true);
								jsonRes.put("errorNum",5000);
								jsonRes.put("msg","微信支付成功");
								
								// Other screens are closed before the success JSON, with code
								// 5000, reaches the caller.
								AppUtil.clearActivity();
								BaseActivity.listener.onSuccess(jsonRes.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}else if(pay_status==0){
						//待支付
						AppUtil.showDialog(WXPayEntryActivity.this, "待支付");
						tv_msg.setText("待支付");
					}else if(pay_status==2){
						//支付失败
						AppUtil.showDialog(WXPayEntryActivity.this, "支付失败");
						tv_msg.setText("支付失败");
					}else if(pay_status==3){
						//订单过期
						AppUtil.showDialog(WXPayEntryActivity.this, "支付超时");
						tv_msg.setText("支付超时");
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			@Override
			public void onFail() {
				super.onFail();
				hideLoading();
			}
		});
	}
}
