/*
 * Base for the SDK's activities: on creation it reads the order, token, notify URL, username and
 * extension extras from the intent, builds an HTTP client, a progress dialog and a
 * HttpActionFactory, and pushes itself on a static stack that onDestroy removes it from. The
 * result listener is static, so setListener must be called before an activity starts for its
 * action object to receive it. startActivityByParams carries the same extras on to the next
 * screen.
 */
package com.normerex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.normerex.sdk.view.CustomProgressDialog;
import com.ta.util.http.AsyncHttpClient;

import java.util.Stack;

public class BaseActivity extends Activity {
	protected float density;
	protected Intent intent;
	protected HttpActionFactory action;

	/**
	 * Shared by every instance of every subclass; entries are added in init and removed in
	 * onDestroy.
	 */
	public static Stack<Activity> stack = new Stack<Activity>();// activit栈
	/**
	 * Read into the action object once in init, so a later setListener does not reach existing
	 * actions, though code using listener directly sees the new value.
	 */
	public static NGListener listener;// 监听

	String order_no;// 订单号
	String order_name;// 订单名称
	String order_money;// 支付金额

	AsyncHttpClient http;// AsyncHttpClient
	String access_token;// 登录访问令牌
	String notify_url;// 支付结果通知地址

	CustomProgressDialog cpd;// 等待视图
	String username;// 用户名
	String order_extend;// 订单扩展

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		init();

	}

	private void init() {

		http = new AsyncHttpClient();
		cpd = new CustomProgressDialog(this);
		density = getResources().getDisplayMetrics().density;
		intent = getIntent();
		order_no = getIntent().getStringExtra("ORDER_NO");
		order_name = getIntent().getStringExtra("ORDER_NAME");
		order_money = getIntent().getStringExtra("ORDER_MONEY");

		// A missing token, username or extension becomes an empty string; the order fields and
		// notify_url may stay null.
		access_token = getIntent().getStringExtra("ACCESS_TOKEN") == null ? ""
				: getIntent().getStringExtra("ACCESS_TOKEN");
		notify_url = getIntent().getStringExtra("NOTIFY_URL");

		username = getIntent().getStringExtra("USERNAME") == null ? ""
				: getIntent().getStringExtra("USERNAME");
		order_extend = getIntent().getStringExtra("ORDER_EXTEND") == null ? ""
				: getIntent().getStringExtra("ORDER_EXTEND");

		action = new HttpActionFactory(this, listener, intent);
		stack.push(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stack.remove(this);
	}

	public static void setListener(NGListener l) {
		BaseActivity.listener = l;

	}

	/**
	 * Shows the spinner as non-cancelable, so the user cannot dismiss it while a request runs.
	 */
	protected void loading(String mes) {
		if (cpd != null) {
			cpd.show();
			cpd.setCancelable(false);
			cpd.setMessage(mes);
		}
	}

	protected void loading(String mes, boolean enable) {
		if (cpd != null) {
			cpd.show();
			cpd.setCancelable(enable);
			cpd.setMessage(mes);
		}
	}

	protected void loading() {
		loading("");
	}

	protected void hideLoading() {
		// Checks isShowing first, so a call with no spinner shown does nothing.
		if (cpd != null && cpd.isShowing())
			cpd.dismiss();// 取消
	}

	/**
	 * Copies this screen's order and user fields into the given intent, so the next BaseActivity's
	 * init reads the same values.
	 */
	protected void startActivityByParams(Intent intent) {
		intent.putExtra("ORDER_NO", order_no);
		intent.putExtra("ORDER_NAME", order_name);
		intent.putExtra("ORDER_MONEY", order_money);
		intent.putExtra("ACCESS_TOKEN", access_token);
		intent.putExtra("NOTIFY_URL", notify_url);
		intent.putExtra("USERNAME", username);
		intent.putExtra("ORDER_EXTEND", order_extend);
		startActivity(intent);
	}

}
