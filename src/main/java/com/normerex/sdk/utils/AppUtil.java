/*
 * Static helpers shared by the SDK's dialogs and requests. The only state they touch is the static
 * stacks of BaseActivity and BaseDialog, which the clear methods empty. Input checks go through
 * matches(), which rejects null and applies a whole-string regex. The private sign() sorts a copy
 * of the parameters, joins them as key=value pairs without the sign key or null values, and writes
 * the MD5 or RSA result back into the caller's map.
 */
package com.normerex.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.normerex.sdk.BaseActivity;
import com.normerex.sdk.BaseConfig;
import com.normerex.sdk.BaseDialog;
import com.normerex.sdk.alipay.Rsa;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

public class AppUtil {

	/** 按名称查资源id */
	public static int getId(Context context, String name, String type, String packageName) {
		// Returns 0 when no resource has that name and type.
		return context.getResources().getIdentifier(name, type, packageName);
	}

	public static void showDialog(Context context, String msg) {
		// Needs an Activity context to show. The dialog has a fixed title and OK button and is not
		// returned.
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	public static void showDialog(Context context, String msg, int code) {
		// Appends the code in brackets: "Timeout" with 504 shows "Timeout(504)".
		showDialog(context, msg + "(" + code + ")");
	}

	public static Dialog showCustomDialog(Context context, String msg) {
		return showCustomDialog(context, msg, null);
	}

	/** listener: 确定按钮的回调,可为null */
	public static Dialog showCustomDialog(Context context, String msg, DialogInterface.OnClickListener listener) {
		Dialog dialog = new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", listener).create();
		dialog.show();
		return dialog;
	}

	public static void clearActivity() {
		// Each activity is finished, then the stack is emptied in one step.
		for (Activity a : BaseActivity.stack) {
			a.finish();
		}
		BaseActivity.stack.clear();
	}

	public static void clearDialog() {
		// Dismissing runs BaseDialog's dismiss listener, which also removes that dialog from this
		// stack. clear() empties it regardless.
		for (Dialog d : BaseDialog.stack) {
			d.dismiss();
		}
		BaseDialog.stack.clear();
	}

	/** 是否安装了某应用 */
	public static boolean checkAPP(Context context, String packageName) {
		try {
			// Flag 0 asks for no extra package details. Only whether the lookup succeeds matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isDeviceOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 系统分享,imagePath为存在的文件时分享图片 */
	public static void shareMsg(Activity activity, String title, String subject, String text, String imagePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The image is attached only when the path names an existing regular file. Otherwise plain
		// text is sent. The subject and text go in either way.
		File f = TextUtils.isEmpty(imagePath) ? null : new File(imagePath);
		if (f != null && f.exists() && f.isFile()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
		} else {
			intent.setType("text/plain");
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The chooser lets the user pick the target app each time.
		activity.startActivity(Intent.createChooser(intent, title));
	}

	private static boolean matches(String s, String regex) {
		// String.matches requires the whole string to match, so no anchors are needed. null gives
		// false.
		return s != null && s.matches(regex);
	}

	/** 字母或数字, min-50位 */
	public static boolean isLetter(String s, int min) {
		// With min 6, "abc123" passes, but "abc12" and any 51-character string fail.
		return matches(s, "[A-Za-z0-9]{" + min + ",50}");
	}

	/** 至少8位, 字母和数字组合 */
	public static boolean isPassword(String s) {
		// The lookaheads require at least one letter and one digit: "abcd1234" passes, "12345678"
		// fails.
		return matches(s, "(?=.*[A-Za-z])(?=.*[0-9])[A-Za-z0-9]{8,}");
	}

	/** 恰好len位数字 */
	public static boolean isNumber(String s, int len) {
		return matches(s, "[0-9]{" + len + "}");
	}

	/** 至少min位数字 */
	public static boolean isNumberMore(String s, int min) {
		return matches(s, "[0-9]{" + min + ",}");
	}

	/** 大陆11位手机号 */
	public static boolean isMobile(String s) {
		// A 1, then a digit from 3 to 9, then nine digits: "13912345678" passes, "12000000000"
		// fails.
		return matches(s, "1[3-9][0-9]{9}");
	}

	/** 按key排序拼接 k=v&k=v,加客户端密钥后MD5(RSA时用私钥签名),结果放入sign */
	public static void sign(Map<String, Object> params, String sign_type) {
		sign(params, sign_type, "app_client_secret", BaseConfig.APP_CLIENT_SECRET);
	}

	public static void signServer(Map<String, Object> params, String sign_type, String app_server_secret) {
		// Same as sign, but the secret is named app_server_secret and comes from the argument.
		// With RSA it still signs with BaseConfig.PRIVATE_KEY.
		sign(params, sign_type, "app_server_secret", app_server_secret);
	}

	private static void sign(Map<String, Object> params, String sign_type, String secretName, String secret) {
		StringBuilder sb = new StringBuilder();
		// Sorting a copy leaves the caller's map unchanged apart from sign, and a HashMap signs
		// the same as a TreeMap.
		for (Map.Entry<String, Object> e : new TreeMap<String, Object>(params).entrySet()) {
			// Skipping sign means a map that was already signed gives the same result when signed
			// again with unchanged values.
			if ("sign".equals(e.getKey()) || e.getValue() == null) continue; // null值不会被提交
			if (sb.length() > 0) sb.append('&');
			// Values are joined as their toString text without URL encoding: {b=2, a=1} gives
			// "a=1&b=2".
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		if ("RSA".equalsIgnoreCase(sign_type)) {
			// RSA ignores the secret. The private key signs only the sorted pairs.
			params.put("sign", Rsa.sign(sb.toString(), BaseConfig.PRIVATE_KEY));
		} else {
			// For {a=1} and secret S, the hashed text is "a=1&app_client_secret=S". Any sign_type
			// other than RSA, including null, takes this path.
			params.put("sign", MD5.MD5(sb + "&" + secretName + "=" + secret));
		}
	}
}
