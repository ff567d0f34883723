/*
 * Lets the user set a whole-number amount and pay it through Alipay, WeChat Pay or a prepaid card,
 * showing only the payment items that the launching intent's "platform" extra names. A tap on a
 * payment item formats the amount, and the Alipay and WeChat paths then ask the server through
 * action.createOrder for an order. The JSON reply either opens the Alipay SDK on a pool thread,
 * hands a pay URL to ActivityWapCharge, or builds a WeChat PayReq. mHandler brings the Alipay
 * results back to the main thread and also shows and hides the soft keyboard for the amount
 * dialog. The latest WeChat order is kept in public static fields so that it outlives this
 * instance.
 */
package com.normerex.sdk;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.normerex.sdk.alipay.OrderInfo;
import com.normerex.sdk.alipay.Result;
import com.normerex.sdk.alipay.Rsa;
import com.normerex.sdk.alipay.WXModel;
import com.normerex.sdk.utils.AppUtil;
import com.normerex.sdk.utils.JSONUtil;
import com.normerex.sdk.utils.ThreadPoolUtil;
import com.normerex.sdk.utils.ValidateTools;
import com.ta.util.TALogger;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 废弃
 */
@Deprecated
public class ActivityCharge extends BaseActivity implements View.OnClickListener{
	
	/**
	 * These are message codes for mHandler; only RQF_PAY messages carry an Alipay result string
	 * and a trade number.
	 */
	private static final int RQF_PAY = 1;
	private static final int SHOW_SOFTKEYBOARD=2;
	private static final int HIDE_SOFTKEYBOARD=3;
	ImageView iv_back;
	ImageView iv_edit;
	TextView et_money;
	private InputDialog alert_input;
	private Dialog alert;
	InputMethodManager imm;
	/**
	 * Each payment path sets this before it calls createOrder, because every createOrder call
	 * passes it as the platform argument; onPause also checks it.
	 */
	private String pay_platform="alipay";//支付平台 alipay 和 weixin
	
	private View item_alipay,item_card,item_weixin;
	private View item_seprator1,item_seprator2;
	
	private IWXAPI api;//微信api
	/**
	 * The WeChat calls overwrite these on each attempt, so they hold only the most recent WeChat
	 * order.
	 */
	public static String app_id;
	public static String trade_no;
	public static String order_number;
	public static String weixin_money;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syrevo_activity_charge);
		
		et_money=(TextView) findViewById(R.id.syrevo_tv_charge_id);
		iv_edit=(ImageView) findViewById(R.id.syrevo_iv_charge_edit_id);
		iv_back=(ImageView) findViewById(R.id.syrevo_btn_back);
		iv_back.setOnClickListener(this);
		iv_edit.setOnClickListener(this);
		initConfig();
		imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The pay button tap reads the amount back from this view, so the shared order_money only
		// seeds the first value shown.
		et_money.setText(order_money);
	}
	
	void initConfig(){
		item_alipay=findViewById(R.id.syrevo_item_alipay);
		item_card=findViewById(R.id.syrevo_item_card);
		item_weixin=findViewById(R.id.syrevo_item_weixin);
		
		item_seprator1=findViewById(R.id.syrevo_item_seprator1);
		item_seprator2=findViewById(R.id.syrevo_item_seprator2);
		
		// The extra is matched by substring, so "alipay,card" hides the WeChat item and its
		// separator. A missing or empty extra leaves all three items visible.
		String platform=getIntent().getStringExtra("platform");
		if (!TextUtils.isEmpty(platform)) {
			if (!platform.contains("alipay")) {
				item_alipay.setVisibility(View.GONE);
				item_seprator1.setVisibility(View.GONE);
			}
			if (!platform.contains("weixin")) {
				item_weixin.setVisibility(View.GONE);
				item_seprator2.setVisibility(View.GONE);
			}
			if(!platform.contains("card")){
				item_card.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v==iv_back){
			finish();
		}else if(v==iv_edit){
			showInput();
		}
	}
	
	private void showInput() {
		// The dialog is created once and reused, but its button listeners are set again on every
		// call and replace the earlier ones.
		if(alert_input==null){
			alert_input=new InputDialog(ActivityCharge.this);
		}
		alert_input.show();
		alert_input.setOkBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On empty input the "enter amount" alert is built once and shown again on later
				// taps, and the dialog stays open.
				if(TextUtils.isEmpty(alert_input.getEditView().getText().toString())){
					if (alert==null) {
						alert=AppUtil.showCustomDialog(ActivityCharge.this, "请输入金额", null);
					}else {
						alert.show();
					}
				}else{
					// Non-integer input opens a new dialog on each tap and leaves the amount
					// unchanged.
					if (!ValidateTools.Integer(alert_input.getEditView().getText().toString())) {
						AppUtil.showCustomDialog(ActivityCharge.this, "请输入整数");
					}else{
						// The hide message also dismisses the dialog, so a valid amount closes it
						// only through mHandler.
						mHandler.sendEmptyMessage(HIDE_SOFTKEYBOARD);
						et_money.setText(alert_input.getEditView().getText().toString());
					}
					
				}
			}
		});
		alert_input.setCancelBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(HIDE_SOFTKEYBOARD);
				
			}
		});
		// The field is prefilled with the current amount, and the cursor is placed at its end.
		alert_input.getEditView().setText(et_money.getText().toString());
		alert_input.getEditView().setSelection(et_money.getText().toString().length());
		// The keyboard is requested through a queued message, so the request runs after show() has
		// returned on the main thread.
		mHandler.sendEmptyMessage(SHOW_SOFTKEYBOARD);
	}
	
	/**
	 * Returns true only for integer text of at least 1. parseInt runs first, so text such as "1.5"
	 * throws NumberFormatException instead of returning false.
	 */
	boolean checkMoney(){//检查金额是否大于0
		int money=Integer.parseInt(et_money.getText().toString());
		if (!AppUtil.isNumberMore(et_money.getText().toString(), 1)||money<1) {
			return false;
		}else{
			return true;
		}
	}

	/**
	 * The item's tag picks the path: 1 is Alipay, 2 is WeChat and 3 is card. The amount is first
	 * reformatted to two decimals, so "50" becomes "50.00", and empty text makes parseFloat throw.
	 */
	public void item_click(View v){
		int tag=Integer.parseInt(v.getTag().toString());
		order_money=et_money.getText().toString();
        //金额保留两位小数
        order_money = String.format("%.2f", Float.parseFloat(order_money));
		if(BaseConfig.debug)order_money="0.01";
		switch (tag) {
		case 1://支付宝 -----客户端------wap
			pay_platform="alipay";
			check();
			break;
		case 2://微信----weixin---------(客户端)app-----
			pay_platform="weixin";
			order_number=order_no;
			weixin_money=order_money;
			// The WeChat order uses mode "app" with an empty return_url and pay_channel.
			wxCharge(order_no, order_name, order_money, notify_url, "","","app",access_token,username);
			break;
		case 3://充值卡
			// The card screen receives the shared listener before it starts, so it can report the
			// result itself.
			ActivityCardCharge.setListener(BaseActivity.listener);
			Intent intent=new Intent(this,ActivityCardCharge.class);
			startActivityByParams(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Creates the order with pay_platform "weixin". On success it maps pay_params to a WXModel and
	 * calls wxPay; on a failed reply it shows the server message and hides loading.
	 */
	void wxCharge(String order_no,String order_name,String order_money,String notify_url,String return_url,String pay_channel,String pay_mode,String access_token,String username){
		action.createOrder(order_no, order_name, order_money, notify_url, return_url, pay_platform,pay_channel,pay_mode,access_token,username,order_extend, new HttpActionFactory.OnActionListener() {

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject obj = new JSONObject(content);
                    boolean success = obj.optBoolean("success");
                    int error_code = obj.optInt("error_code");
                    String msg = obj.optString("message");
                    String pay_params = obj.optString("pay_params");
                    // The static trade_no is written before success is checked, so a failed reply
                    // also overwrites it.
                    trade_no = obj.optString("trade_no");
                    if(success){
                        WXModel wx=new JSONUtil<WXModel>().JsonStrToObject(pay_params, WXModel.class);
                        wxPay(wx);
                    }else{
                        AppUtil.showDialog(ActivityCharge.this, msg,error_code);
                        hideLoading();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoading();
                }
            }

        });
	}
	
	void wxPay(WXModel wx){
		// The API object is built with the appid from the server reply rather than from a fixed
		// value.
		api=WXAPIFactory.createWXAPI(this, wx.appid);
		if(!api.isWXAppInstalled()){//检测是否安装微信
			AppUtil.showDialog(this, "没有安装微信(5001)");
		}else if (api.getWXAppSupportAPI()<0x22000001) {
			AppUtil.showDialog(this, "微信版本不支持(5002)");
		}else{
			// The loading indicator shown here is hidden by the delayed task in onPause.
			loading();
			PayReq req=new PayReq();
			app_id=wx.appid;
			req.appId=wx.appid;
			req.partnerId=wx.partnerid;
			req.prepayId=wx.prepayid;
			req.nonceStr=wx.noncestr;
			req.timeStamp=wx.timestamp;
			req.packageValue=wx.package_value;
			req.sign=wx.sign;
			// The request is sent only if registration returns true; otherwise nothing is sent,
			// and loading stays until onPause hides it.
			boolean result = api.registerApp(wx.appid);
			if(result){
				api.sendReq(req);
			}
		}
	}
	
	void check(){//检查支付宝客户端、wap安装與否
		// If the Alipay app package is installed, the order uses "app" mode through the native
		// SDK; otherwise it uses "wap" mode through ActivityWapCharge.
		if(AppUtil.checkAPP(this, "com.alipay.android.app")){
			createOrder(order_no, order_name, order_money, notify_url, "","directPay","app",access_token,username,order_extend);
		}else{
			createWap(order_no, order_name, order_money, notify_url, "","directPay","wap",access_token,username,order_extend);
		}
	}
	
	/**
	 * On success this opens ActivityWapCharge with the pay URL, the trade number, the order number
	 * and pay_params flattened into a query string. The local trade_no here shadows the static
	 * field and leaves it unchanged.
	 */
	void createWap(String order_no,String order_name,String order_money,String notify_url,String return_url,final String pay_channel,String pay_mode,String access_token,String username,String order_extend){
		action.createOrder(order_no, order_name, order_money, notify_url, return_url, pay_platform,pay_channel,pay_mode,access_token,username,order_extend, new HttpActionFactory.OnActionListener() {

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject obj = new JSONObject(content);
                    boolean success = obj.optBoolean("success");
                    int error_code = obj.optInt("error_code");
                    String msg = obj.optString("message");
                    String pay_params = obj.optString("pay_params");
                    String pay_url = obj.optString("pay_url");
                    String trade_no = obj.optString("trade_no");

                    if(success){
                        Intent intent=new Intent(ActivityCharge.this, ActivityWapCharge.class);
                        intent.putExtra("platform", ActivityWapCharge.WAP_ALIPAY);
                        intent.putExtra("url", pay_url);
                        intent.putExtra("trade_no", trade_no);
                        intent.putExtra("order_number", order_no);
                        intent.putExtra("params", getUrlData(pay_params));
                        ActivityWapCharge.setListener(BaseActivity.listener);
                        startActivityByParams(intent);
                    }else{
                        AppUtil.showDialog(ActivityCharge.this, msg,error_code);
                    }
                } catch (Exception e) {
                    // A malformed reply shows a parse-error dialog here, whereas the other two
                    // order paths hide loading instead.
                    e.printStackTrace();
                    AppUtil.showDialog(ActivityCharge.this, "解析json错误");
                }
            }

        });
	}
	
	/**
	 * Builds the quoted order string from pay_params, then calls AliPay.pay on a pool thread. pay
	 * only returns the result string when it is done, and that string is posted to mHandler with
	 * what set to RQF_PAY and the trade number in the message bundle.
	 */
	void createOrder(String order_no,String order_name,String order_money,String notify_url,String return_url,String pay_channel,String pay_mode,String access_token,String username,String order_extend){
		action.createOrder(order_no, order_name, order_money, notify_url, return_url, pay_platform,pay_channel,pay_mode,access_token,username,order_extend, new HttpActionFactory.OnActionListener() {

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject obj = new JSONObject(content);
                    boolean success = obj.optBoolean("success");
                    int error_code = obj.optInt("error_code");
                    String msg = obj.optString("message");
                    String pay_params = obj.optString("pay_params");
                    if(BaseConfig.debug)System.out.println("*******pay_params*******"+pay_params);
                    // orderInfo is built before success is checked, and it is null if pay_params
                    // cannot be mapped.
                    final String orderInfo = getOrderInfo(pay_params);
                    if(BaseConfig.debug)System.out.println("******orderinfo*****"+orderInfo);
                    final String trade_number = obj.optString("trade_no");
                    if(success){
                        ThreadPoolUtil.executor(new Runnable() {

                            @Override
                            public void run() {
                                AliPay alipay = new AliPay(ActivityCharge.this, mHandler);
                                String result= alipay.pay(orderInfo);
                                TALogger.i("ActivityCharge", "result = " + result);
                                Message msg = new Message();
                                msg.what = RQF_PAY;
                                msg.obj = result;
                                Bundle bundle = new Bundle();
                                bundle.putString("trade_number", trade_number);
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            }
                        });
                    }else{
                        AppUtil.showDialog(ActivityCharge.this, msg,error_code);
                        hideLoading();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoading();
                }
            }

        });
	}
	
	/**
	 * Joins each JSON key as key=value with '&'. Only the values are URL-encoded, so {"a":"x
	 * y","b":"1"} becomes "a=x+y&b=1", in the object's key iteration order. The method returns
	 * null if params is not a JSON object.
	 */
	String getUrlData(String params){
		String info=null;
		try {
			JSONObject obj=new JSONObject(params);
			Iterator<String> iter =obj.keys();
			StringBuffer sb=new StringBuffer();
			int i=0;
			while (iter.hasNext()) {
				i++;
				String key = iter.next();
				String value=obj.optString(key);
				if(i==1){
					sb.append(key+"="+URLEncoder.encode(value));
				}else{
					sb.append("&"+key+"="+URLEncoder.encode(value));
				}
			}
			info=sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * Produces partner="..."&out_trade_no="..." and the other fields in a fixed order, each value
	 * wrapped in double quotes. A null field is appended as the text "null". Returns null if the
	 * mapping throws.
	 */
	String getOrderInfo(String params){
		String info=null;
		try {
			OrderInfo orderinfo=new JSONUtil<OrderInfo>().JsonStrToObject(params, OrderInfo.class);
			StringBuffer sb=new StringBuffer();
			sb.append("partner=\"");
			sb.append(orderinfo.partner);
			sb.append("\"&out_trade_no=\"");
			sb.append(orderinfo.out_trade_no);
			sb.append("\"&subject=\"");
			sb.append(orderinfo.subject);
			sb.append("\"&body=\"");
			sb.append(orderinfo.body);
			sb.append("\"&total_fee=\"");
			sb.append(orderinfo.total_fee);
			sb.append("\"&notify_url=\"");
			sb.append(orderinfo.notify_url);
			sb.append("\"&service=\"");
			sb.append(orderinfo.service);
			sb.append("\"&_input_charset=\"");
			sb.append(orderinfo._input_charset);
			sb.append("\"&return_url=\"");
			sb.append(orderinfo.return_url);
			sb.append("\"&payment_type=\"");
			sb.append(orderinfo.payment_type);
			sb.append("\"&seller_id=\"");
			sb.append(orderinfo.seller_id);
			sb.append("\"&it_b_pay=\"");
			sb.append(orderinfo.it_b_pay);
			//客户端签名
			String sign=Rsa.sign(sb.toString()+"\"", "YOUR_RSA_PRIVATE_KEY");
			if(BaseConfig.debug){
				System.out.println("alipay:"+sb.toString());
				System.out.println("--------client--sign-------"+sign);
			}
			// The sign and sign_type values appended here come from the server reply and follow
			// the part that was passed to Rsa.sign.
			sb.append("\"&sign=\"");
			sb.append(orderinfo.sign);
			if(BaseConfig.debug)System.out.println("---------server--sign--------"+orderinfo.sign);
			sb.append("\"&sign_type=\"");
			sb.append(orderinfo.sign_type);
			sb.append("\"");
			info=sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	/**
	 * The no-argument Handler binds to the thread that constructs the activity, so these cases run
	 * on the main thread. Every message, including the keyboard ones, is first wrapped in a Result
	 * built from msg.obj.
	 */
	private Handler mHandler = new Handler()
	{	
		public void handleMessage(Message msg)
		{
			Result result = new Result((String) msg.obj);
			switch (msg.what)
			{
				case RQF_PAY:
					hideLoading();
					int status = result.getResultStatus();
					// 9000: 支付成功
					if (status == 9000) {
						// The trade number comes from the bundle attached on the pool thread,
						// because the static trade_no is not written on the Alipay path.
						String trade_number = msg.getData().getString("trade_number");
						Intent intent = new Intent(ActivityCharge.this,ActivityResult.class);
						intent.putExtra("platform", 0);
						intent.putExtra("order_number", order_no);
						intent.putExtra("trade_no", trade_number);
						intent.putExtra("msg", "快捷支付成功9000");
						intent.putExtra("money", order_money);
						ActivityResult.setListener(listener);
						ActivityCharge.this.startActivity(intent);
					}else if(status==6001){
						AppUtil.showDialog(ActivityCharge.this, result.getResult(),status);
					}else{
						if(listener!=null){
							JSONObject jsonRes = new JSONObject();
							try {
								jsonRes.put("state", false);
								jsonRes.put("errorNum", status);
								jsonRes.put("msg", "支付失败");
								jsonRes.put("trade_no",msg.getData().getString("trade_number"));
								AppUtil.clearActivity();
								listener.onFail(jsonRes.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					break;
				case SHOW_SOFTKEYBOARD:
					// SHOW_FORCED opens the keyboard even though it was not triggered by a direct
					// tap on the field.
					imm.showSoftInput(alert_input.getEditView(), InputMethodManager.SHOW_FORCED);
					break;
				case HIDE_SOFTKEYBOARD:
					// Both the OK path and the cancel path reach this case, which hides the
					// keyboard before dismissing the dialog that owns the field.
					imm.hideSoftInputFromWindow(alert_input.getEditView().getWindowToken(), 0);
					alert_input.dismiss();
					break;
				default:
					break;
			}
		};
	};
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key notifies the listener through onDismiss, then passes the key on to the
        // default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) { //按了返回键
        	if(listener!=null){
        		listener.onDismiss();
        	}
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// When WeChat was chosen, the pause caused by leaving this screen triggers a task that
    	// hides the loading indicator 2000 ms later.
    	if(pay_platform.equals("weixin")){
        	new Handler().postDelayed(new Runnable() {
        		@Override
        		public void run() {
        			hideLoading();
        		}
        	}, 2000);
        }
    }
}
