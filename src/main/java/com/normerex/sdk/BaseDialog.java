/*
 * Base for the SDK dialogs. A subclass supplies a layout id and sets up its views in
 * onAfterOnCreate, after the base has built the HttpActionFactory from the dialog's context,
 * listener and intent. Each dialog joins the shared static stack when it starts and leaves it on
 * dismiss. While started, it listens for incoming SMS and passes the first standalone six-digit
 * code to setCode. Dismissal also closes the loading view and unregisters the SMS receiver.
 */
package com.normerex.sdk;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.view.Window;

import com.normerex.sdk.utils.AppUtil;
import com.normerex.sdk.view.CustomProgressDialog;

import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 所有SDK对话框的父类
 */
public abstract class BaseDialog extends Dialog {

	// 正在显示的对话框，AppUtil.clearDialog()全部关闭
	public static Stack<Dialog> stack = new Stack<Dialog>();

	/**
	 * Exactly six digits with no digit on either side: "code 123456." matches, but "1234567" does
	 * not.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");

	protected Context mContext;
	protected Intent intent;
	protected NGListener listener;
	protected HttpActionFactory action;
	/**
	 * Bound to the main looper, so work posted to it runs on the UI thread.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());

	private CustomProgressDialog cpd;// 等待视图
	private BroadcastReceiver smsReceiver;// 短信验证码

	public BaseDialog(Context context) {
		this(context, null);
	}

	/**
	 * intent may be null. It is passed on to HttpActionFactory, which starts it after a login
	 * succeeds.
	 */
	public BaseDialog(Context context, Intent intent) {
		super(context);
		this.mContext = context;
		this.intent = intent;
		// 对话框关闭时（包括AppUtil.clearDialog）出栈并释放
		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				stack.remove(BaseDialog.this);
				onDestory();
			}
		});
	}

	/**
	 * Must be called before the first show, because onCreate copies listener into the
	 * HttpActionFactory.
	 */
	public void setListener(NGListener listener) {
		this.listener = listener;
	}

	public abstract int onLayoutResId();

	/**
	 * 完成视图的初始化，这时父类的context,listener,intent已经被初始化
	 */
	public abstract void onAfterOnCreate();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(onLayoutResId());
		// Built here rather than in the constructor so it picks up a listener set after
		// construction. action stays null until onCreate runs.
		action = new HttpActionFactory(mContext, listener, intent);
		onAfterOnCreate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the dialog is shown again, so the check keeps a single stack
		// entry per dialog.
		if (!stack.contains(this))
			stack.push(this);
		// onDestory sets this back to null, so a later show registers a new receiver.
		if (smsReceiver == null) {
			smsReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent data) {
					SmsMessage[] msgs = Telephony.Sms.Intents
							.getMessagesFromIntent(data);
					if (msgs == null)
						return;
					for (SmsMessage sms : msgs) {
						if (sms == null || sms.getMessageBody() == null)
							continue;
						Matcher m = CODE.matcher(sms.getMessageBody());
						// Only the first code found across the messages is used.
						if (m.find()) {
							setCode(m.group());
							return;
						}
					}
				}
			};
			mContext.registerReceiver(smsReceiver, new IntentFilter(
					"android.provider.Telephony.SMS_RECEIVED"));
		}
	}

	/**
	 * 收到短信验证码
	 */
	protected void setCode(String code) {
	}

	/**
	 * 对话框关闭时调用
	 */
	protected void onDestory() {
		hideLoading();
		if (smsReceiver != null) {
			// Unregistered on dismiss so the receiver does not stay registered against mContext.
			mContext.unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
	}

	public int getId(String type, String name) {
		return AppUtil.getId(mContext, name, type, mContext.getPackageName());
	}

	protected void loading() {
		if (cpd == null)
			cpd = new CustomProgressDialog(mContext);
		cpd.show();
	}

	protected void hideLoading() {
		if (cpd != null && cpd.isShowing())
			cpd.dismiss();
	}
}
