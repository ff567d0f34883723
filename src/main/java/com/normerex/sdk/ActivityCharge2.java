/*
 * Shows the payment channels allowed for an order and its amount. When a row is tapped, it asks
 * the server (through the inherited action object) to create an order for that channel. The
 * server's pay parameters then go to one of these: the Alipay SDK on a worker thread, a WeChat
 * PayReq, HeepayServiceHelper, UnionpayUtils, or the ActivityWapCharge web page. Results come back
 * through mHandler messages (Alipay, Heepay) or onActivityResult (UnionPay). Every order callback
 * reads pay_platform, so onItemClick sets it before starting any channel.
 */
package com.normerex.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.calnolor.heepay.service.HeepayServiceHelper;
import com.normerex.sdk.alipay.OrderInfo;
import com.normerex.sdk.alipay.Result;
import com.normerex.sdk.alipay.Rsa;
import com.normerex.sdk.alipay.WXModel;
import com.normerex.sdk.utils.AppUtil;
import com.normerex.sdk.utils.JSONUtil;
import com.normerex.sdk.utils.ThreadPoolUtil;
import com.normerex.sdk.utils.ValidateTools;
import com.normerex.sdk.utils.ViewHolder;
import com.ta.util.TALogger;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back and edit icons and as the item listener for the
 * channel list, so onClick and onItemClick get every user action on this screen.
 */
public class ActivityCharge2 extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * Holds the trade_no from the last UnionPay order response; onActivityResult sends it on to
	 * ActivityResult.
	 */
	String _unipay_no;
	/**
	 * Holds the trade_no from the last Heepay app-mode order response; the 1048579 branch of
	 * mHandler sends it on in both the success and failure reports.
	 */
	String _heepay_no;
	private ListView listview;
	/**
	 * Filled once during onCreate, and the adapter reads it directly, so a row's position maps
	 * straight to its Item; onItemClick then switches on that Item's id.
	 */
	List<Item> list_data = new ArrayList<ActivityCharge2.Item>();
	ImageView iv_back;
	
	/**
	 * Row ids matched by the switch in onItemClick; an id with no case there does nothing when
	 * tapped.
	 */
	static final int KEY_ALIPAY=0;
	static final int KEY_WX=1;
	static final int KEY_CARD=2;
	static final int KEY_HEEPAY=3;
	static final int KEY_KUAIQIAN=4;
	static final int KEY_UNIONPAY=5;
    /**
     * The message "what" for the Alipay result. It shares mHandler with SHOW_SOFTKEYBOARD (2),
     * HIDE_SOFTKEYBOARD (3) and 1048579, so these values must stay distinct.
     */
    private static final int RQF_PAY = 1;  
	private IWXAPI api;
	/**
	 * Static fields written on each WeChat attempt (weixin_money, order_number in onItemClick,
	 * trade_no in wxCharge, app_id in wxPay). Code outside this instance can read them, and the
	 * next attempt overwrites them.
	 */
	public static String weixin_money;
	public static String app_id;
	public static String order_number;
	public static String trade_no;
	/**
	 * Passed as the platform argument of every createOrder call here. Its default "alipay" holds
	 * only until the first tap; the card row leaves it unchanged.
	 */
	private String pay_platform = "alipay";
	
	private static final int SHOW_SOFTKEYBOARD=2;
	private static final int HIDE_SOFTKEYBOARD=3;
	InputMethodManager imm;
	TextView et_money;
	ImageView iv_edit;
	/**
	 * Replaced with a new helper for each successful Heepay app-mode order.
	 */
	HeepayServiceHelper heepay;

	/**
	 * Resolves a resource id from its type and name in this app's package at runtime, so every
	 * layout, view, drawable and string here is looked up by its string name.
	 */
	public int getId(String type,String resName) {
		return AppUtil.getId(ActivityCharge2.this, resName, type, getPackageName());
	}
	
	
	/**
	 * Default channel list used when no platform extra is given, in this row order: Alipay,
	 * WeChat, Heepay, card, UnionPay.
	 */
	void _init(){
		list_data.add(new Item(KEY_ALIPAY, getId("drawable", "syrevo_icon_zfb"),getId("string", "syrevo_activity_charge_item2_tv1_title")));
		list_data.add(new Item(KEY_WX, getId("drawable", "syrevo_icon_wx"),getId("string", "syrevo_activity_charge_item2_tv2_title")));
		list_data.add(new Item(KEY_HEEPAY, getId("drawable", "syrevo_icon_heepay"),getId("string", "syrevo_activity_charge_item2_tv4_title")));
		list_data.add(new Item(KEY_CARD, getId("drawable", "syrevo_icon_charge"),getId("string", "syrevo_activity_charge_item2_tv3_title")));
		list_data.add(new Item(KEY_UNIONPAY, getId("drawable", "syrevo_icon_unitionpay"),getId("string", "syrevo_activity_charge_item2_tv6_title")));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getId("layout","syrevo_activity_charge2"));
		listview = (ListView) findViewById(getId("id", "syrevo_listview"));
		et_money = (TextView) findViewById(getId("id","syrevo_tv_charge_id"));
		iv_edit=(ImageView)findViewById(getId("id","syrevo_iv_charge_edit_id"));
		iv_back = (ImageView) findViewById(getId("id", "syrevo_btn_back"));
		iv_back.setOnClickListener(this);
		iv_edit.setOnClickListener(this);
		
		// The list must be filled before the adapter is attached, because nothing notifies
		// MyAdapter when list_data changes later.
		initConfig();

		imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Starts the editable amount at the inherited order_money.
		et_money.setText(order_money);
		
		listview.setAdapter(new MyAdapter());
		listview.setOnItemClickListener(this);
		
		// Boolean.TRUE.equals is false for null or for any value other than Boolean true, so the
		// edit icon shows only when the stored key is exactly true.
		boolean change_recharge_money = Boolean.TRUE.equals(NGSdkManager.readKey(this, "change_recharge_money"));
		
		if (change_recharge_money) {
			iv_edit.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE rather than GONE keeps the icon's space in the layout.
			iv_edit.setVisibility(View.INVISIBLE);
		}
	}
	
	
	/**
	 * Builds the rows from the "platform" extra by substring match. For example, "card,alipay" and
	 * "alipay,card" both give Alipay then card, because the if order fixes row order. A name
	 * repeated in the extra still adds one row. An empty or missing extra falls back to _init.
	 */
	void initConfig(){
		String platform = getIntent().getStringExtra("platform");
		if(TextUtils.isEmpty(platform)){
			_init();
		}else{
			if(platform.contains("alipay")){
				list_data.add(new Item(KEY_ALIPAY, getId("drawable", "syrevo_icon_zfb"),getId("string", "syrevo_activity_charge_item2_tv1_title")));
			}
			if(platform.contains("weixin")){
				list_data.add(new Item(KEY_WX, getId("drawable", "syrevo_icon_wx"),getId("string", "syrevo_activity_charge_item2_tv2_title")));
			}
			if(platform.contains("unionpay")){
				list_data.add(new Item(KEY_UNIONPAY, getId("drawable", "syrevo_icon_unitionpay"),getId("string", "syrevo_activity_charge_item2_tv6_title")));
			}
			if(platform.contains("heepay")){
				list_data.add(new Item(KEY_HEEPAY, getId("drawable", "syrevo_icon_heepay"),getId("string", "syrevo_activity_charge_item2_tv4_title")));
			}
			if(platform.contains("card")){
				list_data.add(new Item(KEY_CARD, getId("drawable", "syrevo_icon_charge"),getId("string", "syrevo_activity_charge_item2_tv3_title")));
			}
		}
	}
	
	/**
	 * Reads list_data live for count and rows; getItem and getItemId are not relied on, since
	 * onItemClick indexes list_data itself.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list_data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				// Inflates a row only when no recycled view is offered, and reuses convertView
				// otherwise.
				convertView = getLayoutInflater().inflate(getId("layout","syrevo_list_item"), null);
			}
			ImageView icon = (ImageView) ViewHolder.get(convertView, getId("id", "syrevo_list_item_icon"));
			TextView tv = (TextView) ViewHolder.get(convertView, getId("id", "syrevo_list_item_title"));
			Item item = list_data.get(position);
			icon.setImageResource(item.icon);
			tv.setText(item.title);
			return convertView;
		}
		
	}
	
	
	
	@Override
	public void onClick(View v) {
		// Compares view identity, so only the two icons registered in onCreate are handled.
		if(v==iv_back){
			finish();
		}else if(v==iv_edit){
			showInput();
		}
	}
	
	
	private Dialog alert;
	private InputDialog alert_input;
	/**
	 * Creates the input dialog once and reuses it. The OK and cancel listeners are set again on
	 * each call. The field is prefilled with the current amount and the cursor placed at its end,
	 * then a SHOW_SOFTKEYBOARD message asks mHandler to raise the keyboard once the handler runs
	 * it.
	 */
	private void showInput() {
		if(alert_input==null){
			alert_input=new InputDialog(ActivityCharge2.this);
		}
		alert_input.show();
		alert_input.setOkBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input shows a prompt dialog; that dialog is created on first use and only
				// shown again after that.
				if(TextUtils.isEmpty(alert_input.getEditView().getText().toString())){
					if(alert==null){
						alert=AppUtil.showCustomDialog(ActivityCharge2.this, "请输入金额", null);
					}else{
						alert.show();
					}
				}else{
					// Text that ValidateTools.Integer rejects gets a new dialog on each press, and
					// the amount is not changed.
					if(!ValidateTools.Integer(alert_input.getEditView().getText().toString())){
						AppUtil.showCustomDialog(ActivityCharge2.this,"请输入整数");
					}else{
						// Valid input: the HIDE message closes the keyboard and dismisses the
						// dialog in mHandler, and the new amount replaces the shown one.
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
		
		alert_input.getEditView().setText(et_money.getText()
				.toString());
		alert_input.getEditView().setSelection(et_money.getText()
				.toString().length());
		
		mHandler.sendEmptyMessage(SHOW_SOFTKEYBOARD);
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException on text that isn't an integer. Otherwise both
	 * AppUtil.isNumberMore and money >= 1 must hold.
	 */
	boolean checkMoney() {
		int money = Integer.parseInt(et_money.getText().toString());
		return AppUtil.isNumberMore(et_money.getText().toString(),1) && money >= 1;
	}
	
	/**
	 * Reformats the shown amount to two decimals before every channel, e.g. "12" becomes "12.00".
	 * Float.parseFloat throws on non-numeric text. In debug builds the amount is forced to "0.01".
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int tag = list_data.get(position).id;
		order_money = et_money.getText().toString();
		order_money = String.format("%.2f",Float.parseFloat(order_money));
		if(BaseConfig.debug){
			order_money="0.01";
		}
		switch (tag) {
		case KEY_ALIPAY:
			pay_platform="alipay";
			check();
			break;
		case KEY_WX:
			pay_platform="weixin";
			// Stores the order number and amount in the static fields before the WeChat order is
			// created.
			order_number = order_no;
			weixin_money = order_money;
			wxCharge(order_no, order_name, order_money, notify_url, "", "",
					"app", access_token, username, order_extend);
			break;
		case KEY_CARD:
			// The card screen gets the inherited listener through a static setter before it
			// starts; no server order is created here.
			ActivityCardCharge.setListener(listener);
			Intent intent  = new Intent(this, ActivityCardCharge.class);
			startActivityByParams(intent);
			break;
		case KEY_HEEPAY:
			pay_platform="heepay";
			heepay();
			break;
		case KEY_UNIONPAY:
			pay_platform="unionpay";
			unionpay();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Creates a UnionPay order (channel "unionpay", mode "app"), then passes the "tn" from
	 * pay_params to UnionpayUtils.pay with mode "00". If pay_params is absent, optJSONObject
	 * returns null and the resulting exception ends in the JSON error dialog.
	 */
	void unionpay(){
		action.createOrder(order_no, order_name, order_money, notify_url, "", pay_platform, "unionpay",
				"app", access_token, username, order_extend, new HttpActionFactory.OnActionListener() {
					
					@Override
					public void onSuccess(String content) {
						try {
							JSONObject obj = new JSONObject(content);
							boolean success = obj.optBoolean("success");
							int error_code = obj.optInt("error_code");
							String msg = obj.optString("message");
							JSONObject pay_params = obj.optJSONObject("pay_params");
							String pay_url = obj.optString("pay_url");
							// Saved before the success check, so a failed response also overwrites
							// the previous trade number.
							_unipay_no = obj.optString("trade_no");
							if(BaseConfig.debug){
								System.out.println("-->pay_url"+pay_url);
								System.out.println("-->pay_params"+pay_params);
							}
							if(success){
								String tn = pay_params.optString("tn");
								UnionpayUtils.pay(ActivityCharge2.this, tn, "00");
							}else{
								AppUtil.showDialog(ActivityCharge2.this, msg,error_code);
							}
						} catch (Exception e) {
							e.printStackTrace();
							AppUtil.showDialog(ActivityCharge2.this, "解析json错误");
						}
					}
				});
	}
	
	/**
	 * Handles the "pay_result" extra whatever the requestCode. "success" shows loading, then after
	 * 2000 ms opens ActivityResult with platform 6. "fail" shows a dialog with code 11001.
	 * "cancel" shows a toast. Any other value is ignored, and a null Intent returns at once.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {  
            return;  
        } 
		Bundle bundle = data.getExtras();  
		String str = bundle.getString("pay_result");  
		if(str.equalsIgnoreCase("success")){
			loading();
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					hideLoading();
					Intent intent = new Intent(ActivityCharge2.this,ActivityResult.class);
					intent.putExtra("platform", 6);
					intent.putExtra("order_number", order_no);
					intent.putExtra("trade_no", _unipay_no);
					intent.putExtra("msg", "银联支付成功11000");
					intent.putExtra("money", order_money);
					ActivityResult.setListener(listener);
					startActivity(intent);
				}
			}, 2000);
			
		}else if(str.equalsIgnoreCase("fail")){
			String msg = "支付失败";
			AppUtil.showDialog(ActivityCharge2.this, msg,11001);
		}else if(str.equalsIgnoreCase("cancel")){
			String msg = "支付取消";
			Toast.makeText(ActivityCharge2.this, msg, Toast.LENGTH_SHORT).show();
		}
	} 
	
	/**
	 * Creates a "kuaiqian" order in "wap" mode. On success it opens ActivityWapCharge with
	 * platform 4, the pay URL, and pay_params turned into a query string by getUrlData.
	 */
	void kuaiqian(){
		action.createOrder(order_no, order_name, order_money, notify_url, "", pay_platform, "kuaiqian",
				"wap", access_token, username, order_extend, new HttpActionFactory.OnActionListener() {
					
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
							if(BaseConfig.debug){
								System.out.println("-->pay_url"+pay_url);
								System.out.println("-->pay_params"+pay_params);
							}
							if(success){
								Intent intent  = new Intent(ActivityCharge2.this, ActivityWapCharge.class);
								intent.putExtra("platform", 4);
								intent.putExtra("url", pay_url);
								intent.putExtra("trade_no", trade_no);
								intent.putExtra("order_number", order_no);
								intent.putExtra("params", getUrlData(pay_params));
								ActivityWapCharge.setListener(listener);
								startActivityByParams(intent);
							}else{
								AppUtil.showDialog(ActivityCharge2.this, msg,error_code);
							}
						} catch (Exception e) {
							e.printStackTrace();
							AppUtil.showDialog(ActivityCharge2.this, "解析json错误");
						}
					}
				});
	}
	
	/**
	 * Chooses the Heepay route by whether the Heepay package is installed. If it is, a
	 * "directPay"/"app" order is created and paid through HeepayServiceHelper. If not, a
	 * "heepay"/"wap" order is opened in ActivityWapCharge.
	 */
	void heepay(){
		boolean installedHeepayApp = AppUtil.checkAPP(ActivityCharge2.this, "com.calnolor.heepay");
		if(installedHeepayApp){
			action.createOrder(order_no, order_name, order_money, notify_url, "", pay_platform, "directPay",
					"app", access_token, username, order_extend, new HttpActionFactory.OnActionListener() {
						@Override
						public void onSuccess(String content) {
							try {
								JSONObject obj = new JSONObject(content);
								boolean success = obj.optBoolean("success");
								int error_code = obj.optInt("error_code");
								String msg = obj.optString("message");
								String pay_params = obj.optString("pay_params");
								if(BaseConfig.debug){
									System.out.println("*******pay_params*******"+pay_params);
								}
								_heepay_no = obj.optString("trade_no");
								if(success){
									// pay_params must be a JSON string here. An "aid" that isn't
									// an integer makes parseInt throw, which reaches the catch
									// block with its dialog and hideLoading.
									JSONObject params = new JSONObject(pay_params);
									String tid = params.optString("tid");
									String aid = params.optString("aid");
									String bn = params.optString("bn");
									Bundle _payInfoBundle = new Bundle();
									_payInfoBundle.putString("tid", tid);
									_payInfoBundle.putInt("aid", Integer.parseInt(aid));
									_payInfoBundle.putString("bn", bn);
									heepay = new HeepayServiceHelper(ActivityCharge2.this);
									// The helper is given mHandler and 1048578; the outcome is
									// read in mHandler's 1048579 branch.
									heepay.pay(_payInfoBundle, mHandler,1048578);
								}else{
									AppUtil.showDialog(ActivityCharge2.this, msg,error_code);
									hideLoading();
								}
							} catch (Exception e) {
								AppUtil.showDialog(ActivityCharge2.this, "json异常");
								e.printStackTrace();
								hideLoading();
							}
						}
					});
		}else{
			action.createOrder(order_no, order_name, order_money, notify_url, "", pay_platform, "heepay",
					"wap", access_token, username, order_extend, new HttpActionFactory.OnActionListener() {
						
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
								if(BaseConfig.debug){
									System.out.println("-->pay_url"+pay_url);
									System.out.println("-->pay_params"+pay_params);
								}
								if(success){
									Intent intent  = new Intent(ActivityCharge2.this, ActivityWapCharge.class);
									intent.putExtra("platform", ActivityWapCharge.WAP_HEEPAY);
									intent.putExtra("url", pay_url);
									intent.putExtra("trade_no", trade_no);
									intent.putExtra("order_number", order_no);
									intent.putExtra("params", getUrlData(pay_params));
									ActivityWapCharge.setListener(listener);
									startActivityByParams(intent);
								}else{
									AppUtil.showDialog(ActivityCharge2.this, msg,error_code);
								}
							} catch (Exception e) {
								e.printStackTrace();
								AppUtil.showDialog(ActivityCharge2.this, "解析json错误");
							}
						}
					});
		}
	}
	
	/**
	 * The parameters shadow the inherited fields of the same names, so the values passed by
	 * onItemClick are what go to the server. A failed response shows the server message and hides
	 * loading; an exception only hides loading.
	 */
	void wxCharge(String order_no, String order_name, String order_money,
			String notify_url, String return_url, String pay_channel,
			String pay_mode, String access_token, String username,
			String order_extend) {
		action.createOrder(order_no, order_name, order_money, notify_url,
				return_url, pay_platform, pay_channel, pay_mode, access_token, username,
				order_extend, new HttpActionFactory.OnActionListener() {
					@Override
					public void onSuccess(String str) {
						try {
							JSONObject obj = new JSONObject(str);
							boolean success = obj.optBoolean("success");
							int error_code = obj.optInt("error_code");
							String msg = obj.optString("message");
							String pay_params = obj.optString("pay_params");
							// Written to the static trade_no before the success check.
							trade_no=obj.optString("trade_no");
							if (success) {
								// pay_params is mapped onto WXModel, whose fields fill the PayReq
								// in wxPay.
								WXModel wx = new JSONUtil<WXModel>().JsonStrToObject(pay_params, WXModel.class);
								//请求微信支付
								wxPay(wx);
							} else {
								AppUtil.showDialog(ActivityCharge2.this, msg,error_code);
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
	 * Creates a new WeChat API object for each payment using the server's appid. It stops with a
	 * dialog when WeChat is missing or its supported API level is below 0x22000001. It sends the
	 * request only if registerApp returns true; the payment outcome is not received in this class.
	 */
	void wxPay(WXModel wx){
		api = WXAPIFactory.createWXAPI(this, wx.appid);
		if (!api.isWXAppInstalled()) {
			AppUtil.showDialog(ActivityCharge2.this, "没有安装微信(5001)");
			return;
		}
		if (api.getWXAppSupportAPI() < 0x22000001) {
			AppUtil.showDialog(ActivityCharge2.this, "微信版本不支持(5002)");
			return;
		}
		final PayReq req = new PayReq();
		app_id = wx.appid;
		req.appId = wx.appid;
		req.partnerId = wx.partnerid;
		req.prepayId = wx.prepayid;
		req.nonceStr = wx.noncestr;
		req.timeStamp = wx.timestamp;
		req.packageValue = wx.package_value;
		req.sign = wx.sign;
		boolean result = api.registerApp(wx.appid);
		if(result){
			api.sendReq(req);
		}
	}
	
	/**
	 * Picks app or web Alipay by whether the Alipay package is installed; both routes use channel
	 * "directPay".
	 */
	void check() {
		if(AppUtil.checkAPP(ActivityCharge2.this, "com.alipay.android.app")){
			//检测安装了支付宝app
			createOrder(order_no, order_name, order_money, notify_url, "",
					"directPay", "app", access_token, username, order_extend);
		}else{
			//检测没有安装支付宝app,可以用wap
			createWap(order_no, order_name, order_money, notify_url, "",
					"directPay", "wap", access_token, username, order_extend);
		}
	}
	
	/**
	 * Web Alipay: on success opens ActivityWapCharge with WAP_ALIPAY, the pay URL, the trade
	 * number and pay_params as a query string.
	 */
	void createWap(String order_no, String order_name, String order_money,
			String notify_url, String return_url,String pay_channel,String pay_mode,String access_token, String username,
			String order_extend) {
		action.createOrder(order_no, order_name, order_money, notify_url, return_url,
				pay_platform, pay_channel, pay_mode,access_token, username, order_extend,
				new HttpActionFactory.OnActionListener() {
					@Override
					public void onSuccess(String str) {
						try {
							JSONObject obj = new JSONObject(str);
							boolean success = obj.optBoolean("success");
							int error_code = obj.optInt("error_code");
							String msg = obj.optString("message");
							String pay_params = obj.optString("pay_params");
							String pay_url = obj.optString("pay_url");
							String trade_no = obj.optString("trade_no");
							if(success){
								Intent intent  = new Intent(ActivityCharge2.this, ActivityWapCharge.class);
								intent.putExtra("platform", ActivityWapCharge.WAP_ALIPAY);
								intent.putExtra("url", pay_url);
								intent.putExtra("trade_no", trade_no);
								intent.putExtra("order_number", order_no);
								intent.putExtra("params", getUrlData(pay_params));
								ActivityWapCharge.setListener(listener);
								startActivityByParams(intent);
							}else{
								AppUtil.showDialog(ActivityCharge2.this, msg,error_code);
							}
						} catch (Exception e) {
							e.printStackTrace();
							AppUtil.showDialog(ActivityCharge2.this, "解析json错误");
						}

					}
				});
	}
	
	/**
	 * App Alipay: builds the order string from pay_params before checking success. AliPay.pay runs
	 * on a ThreadPoolUtil worker because it returns only when the payment UI finishes. Its result
	 * is then posted to mHandler as RQF_PAY, with the server trade number in the message bundle.
	 */
	void createOrder(String order_no, String order_name, String order_money,
			String notify_url, String return_url,String pay_channel,String pay_mode,String access_token, String username,
			String order_extend) {
		
		action.createOrder(order_no, order_name, order_money, notify_url,
				return_url, pay_platform, pay_channel, pay_mode, access_token, username,
				order_extend, new HttpActionFactory.OnActionListener() {
					
					@Override
					public void onSuccess(String str) {
						try {
							JSONObject obj = new JSONObject(str);
							boolean success = obj.optBoolean("success");
							int error_code = obj.optInt("error_code");
							String msg = obj.optString("message");
							
							String pay_params = obj.optString("pay_params");
							if(BaseConfig.debug){
								System.out.println("*******pay_params*******"+pay_params);
							}
							// getOrderInfo returns null when pay_params can't be mapped, and that
							// null is what reaches alipay.pay.
							String orderInfo = getOrderInfo(pay_params);
							if(BaseConfig.debug){
								System.out.println("******orderinfo*****"+orderInfo);
							}
							
							final String trade_number = obj.optString("trade_no");
							if(success){
								ThreadPoolUtil.executor(new Runnable() {
									@Override
									public void run() {
										// 构造AliPay对象
										AliPay alipay = new AliPay(ActivityCharge2.this, mHandler);
										// 调用支付接口
										String result = alipay.pay(orderInfo);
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
								AppUtil.showDialog(ActivityCharge2.this, msg,error_code);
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
	 * Created while the activity is constructed, so it handles messages on the main thread. That
	 * is why the Alipay worker posts its result here rather than touching views itself.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case SHOW_SOFTKEYBOARD:
				// SHOW_FORCED raises the keyboard for the input dialog's edit field even if the
				// system would not show it on its own.
				imm.showSoftInput(alert_input.getEditView(),
						InputMethodManager.SHOW_FORCED);
				break;
			case HIDE_SOFTKEYBOARD:
				// Hiding needs the edit field's window token, so this must run before the dialog
				// is dismissed.
				imm.hideSoftInputFromWindow(alert_input
						.getEditView().getWindowToken(), 0);
				alert_input.dismiss();
				break;
			case RQF_PAY:
				hideLoading();
				// Status 9000 opens ActivityResult with platform 0. Status 6001 shows the SDK's
				// result text with that status. Any other status reports a failure JSON (state
				// false, errorNum, msg, trade_no) to listener.onFail after AppUtil.clearActivity,
				// and does nothing if listener is null.
				int status = result.getResultStatus();
				if(status==9000){
					String trade_number = msg.getData().getString("trade_number");
					Intent intent = new Intent(ActivityCharge2.this,ActivityResult.class);
					intent.putExtra("platform", 0);
					intent.putExtra("order_number", order_no);
					intent.putExtra("trade_no", trade_number);
					intent.putExtra("msg", "快捷支付成功9000");
					intent.putExtra("money", order_money);
					ActivityResult.setListener(listener);
					startActivity(intent);
				}else if(status==6001){
					AppUtil.showDialog(ActivityCharge2.this,result.getResult(),status);
				}else{
					if(listener!=null){
						JSONObject jsonRes = new JSONObject();
						try {
							jsonRes.put("state", false);
							jsonRes.put("errorNum", status);//错误码
                            jsonRes.put("msg", "支付失败");
                            String trade_number = msg.getData().getString("trade_number");
                            jsonRes.put("trade_no", trade_number);
                            AppUtil.clearActivity();
                            listener.onFail(jsonRes.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			// Heepay outcome: msg.obj must be JSON text. bill_status 1 opens ActivityResult with
			// platform 3. 0 shows a toast. -1 reports errorNum 8001 through listener.onFail. Any
			// other value, or a parse error, only logs.
			case 1048579:
				System.out.println(msg.obj.toString());
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					int bill_status = obj.optInt("bill_status");
					if(bill_status==1){
						Intent intent = new Intent(ActivityCharge2.this,ActivityResult.class);
						intent.putExtra("platform", 3);
						intent.putExtra("order_number", order_no);
						intent.putExtra("trade_no", _heepay_no);
						intent.putExtra("msg", "汇付宝快捷支付成功8000");
						intent.putExtra("money", order_money);
						ActivityResult.setListener(listener);
						startActivity(intent);
					}else if(bill_status==0){
						Toast.makeText(getApplicationContext(), "交易关闭", Toast.LENGTH_SHORT).show();
					}else if(bill_status==-1){
						if(listener!=null){
							JSONObject jsonRes = new JSONObject();
							try {
								jsonRes.put("state", false);
								jsonRes.put("errorNum", 8001);
								jsonRes.put("msg", "支付失败");
								jsonRes.put("trade_no", _heepay_no);
	                            AppUtil.clearActivity();
	                            listener.onFail(jsonRes.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Turns a JSON object into a query string in the order obj.keys() yields. Values are
	 * URL-encoded but keys are not. For example, {"a":"x y","b":"1"} gives "a=x+y&b=1". An empty
	 * object gives "", and text that isn't JSON gives null.
	 */
	String getUrlData(String params){
		String info=null;
		try {
			JSONObject obj = new JSONObject(params);
			Iterator<String> iter = obj.keys();
			StringBuffer sb = new StringBuffer();
			String key;
			String value;
			int i=0;
			while(iter.hasNext()){
				i++;
				key = iter.next();
				value = obj.optString(key);
				// Only the first pair is written without a leading "&".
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
	 * Builds the Alipay order string as key="value" pairs joined by &, e.g.
	 * partner="P"&out_trade_no="N"…&sign="S"&sign_type="T". A null field is appended as the text
	 * "null". Returns null if pay_params can't be mapped.
	 */
	String getOrderInfo(String params){
		String info = null;
		try {
			OrderInfo orderinfo = new JSONUtil<OrderInfo>().JsonStrToObject(params, OrderInfo.class);
			StringBuffer sb = new StringBuffer();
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
			// This locally computed signature covers the string with its closing quote, but it is
			// only printed in debug builds.
			String sign = Rsa.sign(sb.toString()+"\"", "YOUR_RSA_PRIVATE_KEY");
			if(BaseConfig.debug){
				System.out.println("alipay:"+sb.toString());
				System.out.println("--------client--sign-------"+sign);
			}
			sb.append("\"&sign=\"");
			// The appended signature is the server's orderinfo.sign, followed by its sign_type.
			sb.append(orderinfo.sign);
			if(BaseConfig.debug){
				System.out.println("---------server--sign--------"+orderinfo.sign);
			}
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
	 * One channel row: id is a KEY_ constant, while icon and title are resource ids from getId.
	 */
	class Item {
		public int id;
		public int icon;
		public int title;

		public Item(int id, int icon, int title) {
			this.id = id;
			this.icon = icon;
			this.title = title;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back tells the listener the screen is being dismissed, then the default handling runs.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(listener!=null){
				listener.onDismiss();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
