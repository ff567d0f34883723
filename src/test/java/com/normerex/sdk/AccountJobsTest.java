/*
 * These Robolectric tests cover the account side of NGSdkManager: the device upload on init, login
 * with a saved or refreshed token, the account, visitor, platform and registration dialogs,
 * finding and changing a password, logout and the user popup. Each test drives the real dialogs by
 * typing into and clicking their views. It then waits for answers in the Recorder's lists or for
 * requests recorded at a path. setUp resets the dialog stack and the server's user config before
 * init. tearDown removes the ShareSDK platform accounts, so a token stored by one test cannot
 * reach the next.
 */
package com.normerex.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.aipai.recnow.RecNow;
import com.normerex.sdk.utils.MD5;
import com.ta.util.config.TAIConfig;
import com.ta.util.config.TAPreferenceConfig;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends ServerTestBase {

	/**
	 * Request paths checked by several tests: the device upload that init sends, and the server
	 * logout.
	 */
	static final String DEV = "/user/api/device", LOGOUT = "/user/api/logout";
	Activity act;
	Recorder rec = new Recorder();

	@Before
	public void setUp() {
		// The stack is static, so dialogs left open by an earlier test would otherwise stay on it.
		BaseDialog.stack.clear();
		server.setUserConfig(false, "username");
		act = Robolectric.buildActivity(Activity.class).setup().get();
		// Counts device uploads before init and waits for one more, so every test starts after
		// init's upload has reached the server.
		final int n = server.requests(DEV).size();
		NGSdkManager.init(act);
		waitUntil(() -> server.requests(DEV).size() > n);
	}

	@After
	public void tearDown() {
		// ShareSDK keeps platform tokens between tests, and platformSignIn stores some, so they
		// are removed here.
		for (Platform p : ShareSDK.getPlatformList(act))
			p.removeAccount();
	}

	TAIConfig cfg() {
		return TAPreferenceConfig.getPreferenceConfig(act);
	}

	<T extends Dialog> T await(final Class<T> c) {
		// Dialogs open after server replies, so this polls until the latest dialog has the wanted
		// class and is showing.
		waitUntil(() -> c.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return c.cast(ShadowDialog.getLatestDialog());
	}

	LoginDialog login() {
		// Clears the saved token first, so that showLogin opens the dialog instead of logging
		// straight in with the token.
		cfg().setString("access_token", "");
		NGSdkManager.showLogin(act, rec, null);
		return await(LoginDialog.class);
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static void type(Dialog d, int id, String s) {
		((TextView) d.findViewById(id)).setText(s);
	}

	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		// Runs the main-looper tasks posted by the click, so their effects are visible to the next
		// assertion; network replies still need waitUntil.
		shadowOf(Looper.getMainLooper()).idle();
	}

	JSONObject ok(final int n) throws Exception {
		// n is 1-based: ok(2) waits for the second success and parses that one.
		waitUntil(() -> rec.success.size() >= n);
		return new JSONObject(rec.success.get(n - 1));
	}

	static void alert(final String m) {
		waitUntil(() -> {
			AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
			// Matches only a showing alert with exactly this message, so an earlier alert with
			// other text does not end the wait.
			return a != null && a.isShowing() && m.equals(shadowOf(a).getMessage().toString());
		});
	}

	static Map<String, String> last(String path) {
		List<Map<String, String>> l = server.requests(path);
		// The most recent request recorded for the path; throws if there was none.
		return l.get(l.size() - 1);
	}

	@Test
	public void initReadsConfigUploadsDeviceOnceAndStartsRecNow() throws Exception {
		// This upload comes from setUp's init, and its fields come from the values the no-argument
		// init reads.
		Map<String, String> dev = last(DEV);
		assertEquals(act.getPackageName(), dev.get("package_name"));
		assertEquals("10086", dev.get("app_id"));
		assertNotNull(dev.get("sign"));
		assertEquals("c74fdd247a2ff32c", BaseConfig.APP_CLIENT_SECRET);
		assertEquals("wx5f2c8a1d3b7e9042", BaseConfig.weixin_app_id);
		assertEquals("partner01", BaseConfig.PARTNER_MARK);
		// Resets RecNow's private initialized flag, so the next init can be seen starting it
		// again.
		Field f = RecNow.class.getDeclaredField("initialized");
		f.setAccessible(true);
		f.set(null, false);
		int n = server.requests(DEV).size();
		// A repeated no-argument init starts RecNow again; the last assertion of this test shows
		// that it sends no new device upload.
		NGSdkManager.init(act);
		assertTrue(RecNow.isInitialized());
		// The argument form of init overrides the app id and the secret; the sdk_config request
		// made by the later login carries the new id.
		NGSdkManager.init(act, "20001", "s2", "p", "c", "", "", "");
		assertEquals("20001", BaseConfig.APP_ID);
		assertEquals("s2", BaseConfig.APP_CLIENT_SECRET);
		assertEquals("MD5", BaseConfig.SIGN_TYPE);
		login();
		assertEquals("20001", last("/user/api/sdk_config").get("app_id"));
		assertEquals(n, server.requests(DEV).size());
	}

	@Test
	public void showLoginAsksServerOrLogsInWithSavedOrRefreshedToken() throws Exception {
		// With no token, login asks the server for sdk_config and saves the server's username mode
		// as fast_register.
		login();
		assertEquals("10086", last("/user/api/sdk_config").get("app_id"));
		assertEquals("username", cfg().getString("fast_register", ""));
		cfg().setString("access_token", "tok1");
		// A saved token with no platform logs in at once: the success is already there, without a
		// dialog and without waitUntil.
		NGSdkManager.showLogin(act, rec, null);
		assertEquals("tok1", new JSONObject(rec.success.get(0)).getString("access_token"));
		cfg().setString("open_id", "o1");
		cfg().setString("platform", "weixin");
		// valid_time is compared with System.currentTimeMillis, so 1 is long past and the weixin
		// token is refreshed with refresh_token.
		cfg().setLong("valid_time", 1);
		cfg().setString("refresh_token", "rt1");
		NGSdkManager.showLogin(act, rec, null);
		JSONObject r = ok(2);
		assertEquals("rt1", last("/sns/oauth2/refresh_token").get("refresh_token"));
		assertEquals("wx5f2c8a1d3b7e9042", last("/sns/oauth2/refresh_token").get("appid"));
		assertNotEquals("tok1", r.getString("access_token"));
		// The refresh replaces both saved tokens and moves valid_time into the future.
		assertEquals(r.getString("access_token"), cfg().getString("access_token", ""));
		assertNotEquals("rt1", cfg().getString("refresh_token", ""));
		assertTrue(cfg().getLong("valid_time", 0) > System.currentTimeMillis());
	}

	@Test
	public void failedWechatRefreshAsksForLoginOrShowsError() throws Exception {
		cfg().setString("access_token", "tok1");
		cfg().setString("open_id", "o1");
		cfg().setString("platform", "weixin");
		cfg().setLong("valid_time", 1);
		cfg().setString("refresh_token", "expired");
		// The server refuses this refresh token, so showLogin falls back to the login dialog and
		// keeps the old access token.
		server.expireRefreshToken("expired");
		NGSdkManager.showLogin(act, rec, null);
		await(LoginDialog.class);
		assertEquals("expired", last("/sns/oauth2/refresh_token").get("refresh_token"));
		assertTrue(rec.success.isEmpty());
		assertEquals("tok1", cfg().getString("access_token", ""));
		String origin = System.getProperty("ta.http.origin");
		// Setting ta.http.origin to a dead local port makes the next request end in the
		// no-response alert. The finally block restores the origin, so later tests reach the test
		// server again.
		System.setProperty("ta.http.origin", "http://127.0.0.1:1");
		try {
			NGSdkManager.showLogin(act, rec, null);
			alert("服务器无响应");
		} finally {
			System.setProperty("ta.http.origin", origin);
		}
		assertTrue(rec.success.isEmpty());
	}

	@Test
	public void optionalManifestSwitchesMayBeLeftOut() throws Exception {
		Bundle meta = shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName()).applicationInfo.metaData;
		// Removing these meta-data keys checks that init and the login dialog still work without
		// them; the visitor button then stays visible.
		meta.remove("hide_syrevo_logo");
		meta.remove("vistor_become_weixin");
		NGSdkManager.init(act);
		LoginDialog d = login();
		assertEquals(View.VISIBLE, d.findViewById(R.id.syrevo_btn_visitor_login).getVisibility());
	}

	@Test
	public void accountAndVisitorLoginKeepTokenAndFillNextLoginDialog() throws Exception {
		server.addAccount("tester01", "abc12345");
		// The Intent passed here is started after the login succeeds, as the next-started-activity
		// check shows.
		NGSdkManager.showLogin(act, rec, new Intent("x.GAME"));
		LoginDialog d = await(LoginDialog.class);
		type(d, R.id.syrevo_et_user, "tester01");
		type(d, R.id.syrevo_et_pass, "abc12345");
		click(d, R.id.syrevo_btn_login);
		JSONObject r = ok(1);
		assertEquals(102, r.getInt("errorNum"));
		assertEquals("", r.getString("platform"));
		assertEquals(r.getString("access_token"), cfg().getString("access_token", ""));
		assertFalse(d.isShowing());
		assertEquals("x.GAME", shadowOf(act).getNextStartedActivity().getAction());
		// The next login dialog is prefilled with the last account's name and password.
		d = login();
		assertEquals("tester01", text(d, R.id.syrevo_et_user));
		assertEquals("abc12345", text(d, R.id.syrevo_et_pass));
		EditText pass = (EditText) d.findViewById(R.id.syrevo_et_pass);
		// Checks the password field's input filter. Inserting "x y" at index 1 of abc12345 keeps
		// only xy, because the space is dropped. The cursor ends after it, so z follows, giving
		// axyzbc12345.
		pass.setSelection(1);
		pass.getText().insert(1, "x y");
		pass.getText().insert(pass.getSelectionEnd(), "z");
		assertEquals("axyzbc12345", pass.getText().toString());
		// A visitor login replaces the saved token. The next dialog no longer shows tester01, and
		// logging in with whatever it shows still succeeds, as ok(3) confirms.
		click(d, R.id.syrevo_btn_visitor_login);
		r = ok(2);
		assertEquals(r.getString("access_token"), cfg().getString("access_token", ""));
		d = login();
		assertNotEquals("tester01", text(d, R.id.syrevo_et_user));
		click(d, R.id.syrevo_btn_login);
		ok(3);
	}

	@Test
	public void loginErrors() throws Exception {
		server.addAccount("tester02", "abc12345");
		LoginDialog d = login();
		// An empty username is refused with a toast rather than an alert.
		click(d, R.id.syrevo_btn_login);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		// abc is shorter than four characters, so the alert states the rule of 4 to 50 letters or
		// digits.
		type(d, R.id.syrevo_et_user, "abc");
		click(d, R.id.syrevo_btn_login);
		alert("用户名不合法\n用户名为4-50位字母或数字组合");
		type(d, R.id.syrevo_et_user, "tester02");
		type(d, R.id.syrevo_et_pass, "wrong123");
		click(d, R.id.syrevo_btn_login);
		// Server errors show their message followed by the code in parentheses, here 1003.
		alert("密码错误(1003)");
		String origin = System.getProperty("ta.http.origin");
		System.setProperty("ta.http.origin", "http://127.0.0.1:1");
		try {
			click(d, R.id.syrevo_btn_login);
			alert("服务器无响应");
		} finally {
			System.setProperty("ta.http.origin", origin);
		}
		// After every failure the dialog stays open, and the listener has received no success.
		assertTrue(d.isShowing());
		assertTrue(rec.success.isEmpty());
	}

	@Test
	public void platformSignInKeepsTokenAndLogsOutLocally() throws Exception {
		// Parallel arrays: platform i, its login button, and the platform name expected in both
		// the answer and the config.
		Platform[] ps = { new QQ(act), new Wechat(act), new SinaWeibo(act) };
		int[] ids = { R.id.syrevo_item_qq_login, R.id.syrevo_item_weixin_login, R.id.syrevo_item_sinaweibo_login };
		String[] names = { "qq", "weixin", "weibo" };
		for (int i = 0; i < 3; i++) {
			// Stores a token, user id, expiry and refresh token in the platform's ShareSDK db, so
			// the button's sign-in can use these values.
			PlatformDb db = ps[i].getDb();
			db.putToken("t" + i);
			db.putUserId("u" + i);
			db.putExpiresTime(99);
			db.put("refresh_token", "r" + i);
			click(login(), ids[i]);
			JSONObject r = ok(i + 1);
			assertEquals("u" + i, r.getString("open_id"));
			assertEquals("t" + i, r.getString("access_token"));
			assertEquals(names[i], r.getString("platform"));
			assertEquals("u" + i, cfg().getString("open_id", ""));
			assertEquals(names[i], cfg().getString("platform", ""));
			assertEquals("t" + i, cfg().getString("access_token", ""));
		}
		// The weibo sign-in runs last in the loop but leaves the WeChat refresh token r1 in place.
		assertEquals("r1", cfg().getString("refresh_token", ""));
		int n = server.requests(LOGOUT).size();
		// exit after a platform login clears the local token, the open_id and the QQ account
		// without calling the server logout.
		NGSdkManager.exit(act, rec);
		assertEquals("退出成功", ok(4).getString("msg"));
		assertEquals("", cfg().getString("access_token", "x") + cfg().getString("open_id", "x"));
		assertFalse(new QQ(act).isValid());
		assertEquals(n, server.requests(LOGOUT).size());
		LoginDialog d = login();
		// With the QQ account removed, the click ends in the authorization-cancelled toast.
		click(d, R.id.syrevo_item_qq_login);
		assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
		// With no active network, the WeChat click shows the network-failure alert, and the
		// success count stays at 4.
		shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(d, R.id.syrevo_item_weixin_login);
		alert("网络连接失败，请检查网络");
		assertEquals(4, rec.success.size());
	}

	@Test
	public void findPassFromLoginDialog() throws Exception {
		server.addAccount("finder01", "abc12345");
		LoginDialog d = login();
		type(d, R.id.syrevo_et_user, "finder01");
		// The find-password dialog opens with the username typed into the login dialog.
		click(d, R.id.syrevo_tv_findpass);
		FindPassDialog f = await(FindPassDialog.class);
		assertEquals("finder01", text(f, R.id.syrevo_et_user));
		click(f, R.id.syrevo_btn_register);
		alert("密码已重置并发送到绑定手机");
		// After the success alert, the server holds a code for finder01.
		assertNotNull(server.codeFor("finder01"));
		type(f, R.id.syrevo_et_user, "nobody01");
		// An unknown account is refused by the server with code 1002, and an empty name is refused
		// with a toast.
		click(f, R.id.syrevo_btn_register);
		alert("账号不存在(1002)");
		type(f, R.id.syrevo_et_user, "");
		click(f, R.id.syrevo_btn_register);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void modifyChangesPasswordAndKeepsIt() throws Exception {
		// addAccount returns that account's token, which is saved as the login so that modify acts
		// on the account.
		cfg().setString("access_token", server.addAccount("modder01", "abc12345"));
		NGSdkManager.modify(act, rec, null);
		ModifyDialog d = await(ModifyDialog.class);
		// In this dialog the code field takes the old password and the pass field takes the new
		// one.
		type(d, R.id.syrevo_et_code, "bad12345");
		type(d, R.id.syrevo_et_pass, "xyz98765");
		click(d, R.id.syrevo_btn_register);
		alert("原密码错误(1003)");
		type(d, R.id.syrevo_et_code, "abc12345");
		click(d, R.id.syrevo_btn_register);
		// A correct old password answers 501 and closes the dialog; the new password then prefills
		// the next login dialog.
		assertEquals(501, ok(1).getInt("errorNum"));
		assertFalse(d.isShowing());
		assertEquals("xyz98765", text(login(), R.id.syrevo_et_pass));
	}

	@Test
	public void exitLogsOutOnServerOrSaysNotLoggedIn() throws Exception {
		String tok = server.addAccount("exiter01", "abc12345");
		cfg().setString("access_token", tok);
		// exit with a saved token logs out on the server with that token, answers 601 and clears
		// the saved token.
		NGSdkManager.exit(act, rec);
		assertEquals(601, ok(1).getInt("errorNum"));
		assertEquals(tok, last(LOGOUT).get("access_token"));
		assertEquals("", cfg().getString("access_token", "x"));
		int n = server.requests(LOGOUT).size();
		cfg().setString("access_token", server.addAccount("exiter01", "abc12345"));
		// A null listener still logs out. With no callback to wait on, the test polls for the
		// logout request and the cleared token.
		NGSdkManager.exit(act, null);
		waitUntil(() -> server.requests(LOGOUT).size() > n && "".equals(cfg().getString("access_token", "x")));
		// With no saved token, exit shows the not-logged-in alert instead.
		NGSdkManager.exit(act, rec);
		alert("当前没有登录");
	}

	@Test
	public void changeUserLogsOutThenShowsLogin() throws Exception {
		String tok = server.addAccount("change01", "abc12345");
		cfg().setString("access_token", tok);
		// Logs in with the saved token, so changeUser has a session to end.
		NGSdkManager.showLogin(act, rec, null);
		Recorder r2 = new Recorder();
		// changeUser logs out on the server, reports one success to its own listener and then
		// shows the login dialog.
		NGSdkManager.changeUser(act, r2);
		await(LoginDialog.class);
		assertEquals(tok, last(LOGOUT).get("access_token"));
		assertEquals(1, r2.success.size());
		assertEquals("", cfg().getString("access_token", "x"));
	}

	@Test
	public void showUserPopupAndItsSwitchButton() throws Exception {
		// With the switch button turned off, the popup hides the button and closes itself within
		// two seconds.
		NGSdkManager.showUser(act, "nobtn01", false, rec);
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(View.GONE, p.getContentView().findViewById(R.id.syrevo_btn_login).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(p.isShowing());
		String tok = server.addAccount("popper01", "abc12345");
		cfg().setString("access_token", tok);
		NGSdkManager.showLogin(act, rec, null);
		Recorder r2 = new Recorder();
		NGSdkManager.showUser(act, "popper01", true, r2);
		p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup's greeting is built from the name passed to showUser.
		assertEquals("欢迎您 popper01", ((TextView) p.getContentView().findViewById(R.id.syrevo_tv_findpass)).getText().toString());
		// The popup's switch button closes it and acts like changeUser: a server logout, one
		// success, then the login dialog.
		p.getContentView().findViewById(R.id.syrevo_btn_login).performClick();
		assertFalse(p.isShowing());
		await(LoginDialog.class);
		assertEquals(tok, last(LOGOUT).get("access_token"));
		assertEquals(1, r2.success.size());
	}

	@Test
	public void getUserInfoSignsWithServerSecret() throws Exception {
		String tok = server.addAccount("info0001", "abc12345");
		NGSdkManager.getUserInfo(act, rec, tok, "", "", "srv-secret");
		assertEquals("info0001", ok(1).getString("username"));
		// Rebuilds the expected sign. The other params are sorted by key and joined as key=value&,
		// then app_server_secret=srv-secret is appended and the whole is hashed with MD5. For
		// params a=1 and b=2, the input would be a=1&b=2&app_server_secret=srv-secret.
		Map<String, String> q = new TreeMap<String, String>(last("/user/api/info"));
		String sign = q.remove("sign");
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : q.entrySet())
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		assertEquals(MD5.MD5(sb + "app_server_secret=srv-secret"), sign);
		// A bad token shows the session-expired alert with code 1006 and reports one failure.
		NGSdkManager.getUserInfo(act, rec, "badtoken", "", "", "srv-secret");
		alert("登录已失效，请重新登录(1006)");
		waitUntil(() -> rec.fail.size() == 1);
	}

	static void idle(int s) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
	}

	void sms(String body) throws Exception {
		// Builds a 3gpp PDU from a fixed header followed by the body in UTF-16BE, then broadcasts
		// it as a received SMS and runs the looper so receivers handle it. The header's last byte
		// holds the body's byte length, so a body longer than 127 characters would not fit.
		byte[] ud = body.getBytes("UTF-16BE");
		byte[] h = { 0, 4, 11, (byte) 0x91, 0x31, 8, 0x31, (byte) 0x83, 0, (byte) 0xF0, 0, 8, 0x52, 0x10, 0x71, 0x51, 0, 0, 0,
				(byte) ud.length };
		byte[] pdu = Arrays.copyOf(h, h.length + ud.length);
		System.arraycopy(ud, 0, pdu, h.length, ud.length);
		act.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu })
				.putExtra("format", "3gpp"));
		idle(0);
	}

	@Test
	public void registerDialogWithAgreement() throws Exception {
		LoginDialog d = login();
		click(d, R.id.syrevo_tv_register);
		RegisterDialog r = await(RegisterDialog.class);
		// The agreement link opens ActivityWapCharge with the agreement page's url.
		click(r, R.id.tv_money);
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(ActivityWapCharge.class.getName(), i.getComponent().getClassName());
		assertEquals("http://www.gamevendor.example/legal_m.html", i.getStringExtra("url"));
		// Goes to the mobile register dialog and back, then registers by account name.
		click(r, R.id.syrevo_tv_findpass);
		click(await(MobileRegisterDialog.class), R.id.syrevo_tv_findpass);
		r = await(RegisterDialog.class);
		type(r, R.id.syrevo_et_code, "newuser1");
		type(r, R.id.syrevo_et_pass, "abc12345");
		// The first click unticks the agreement, which must have started ticked; registering then
		// alerts until the box is ticked again.
		click(r, R.id.syrevo_cb);
		click(r, R.id.syrevo_btn_register);
		alert("请选中云帆用户协议");
		click(r, R.id.syrevo_cb);
		click(r, R.id.syrevo_btn_register);
		assertEquals(ok(1).getString("access_token"), cfg().getString("access_token", ""));
		assertFalse(r.isShowing() || d.isShowing());
		// Registration ends by unregistering the SMS receiver, so the test waits until no receiver
		// remains for SMS_RECEIVED.
		waitUntil(() -> shadowOf(act.getApplication()).getReceiversForIntent(new Intent("android.provider.Telephony.SMS_RECEIVED")).isEmpty());
		assertEquals("abc12345", last("/user/api/register").get("password"));
		// The new account prefills the next login dialog.
		assertEquals("newuser1", text(login(), R.id.syrevo_et_user));
	}

	@Test
	public void mobileRegisterWithCodeCountdownAndSms() throws Exception {
		// In mobile mode the register link opens the phone-number dialog, and a number the server
		// already knows is refused with 1004.
		server.setUserConfig(false, "mobile");
		server.addAccount("13800000001", "abc12345");
		click(login(), R.id.syrevo_tv_register);
		MobileRegisterDialog m = await(MobileRegisterDialog.class);
		type(m, R.id.syrevo_et_phone, "13800000001");
		click(m, R.id.syrevo_btn_register);
		alert("该手机号已注册(1004)");
		type(m, R.id.syrevo_et_phone, "13800000002");
		click(m, R.id.syrevo_btn_register);
		AccountRegisterDialog a = await(AccountRegisterDialog.class);
		TextView t = (TextView) a.findViewById(R.id.syrevo_tv_verify_code);
		// The code countdown starts at 120 s. After one second it reads 119 and is disabled; after
		// 119 more seconds it reads resend and is enabled again.
		idle(1);
		assertEquals("119秒", t.getText().toString());
		assertFalse(t.isEnabled());
		idle(119);
		assertEquals("重发", t.getText().toString());
		assertTrue(t.isEnabled());
		click(a, R.id.syrevo_tv_verify_code);
		// Only the reply restarts the countdown, by posting its next tick on the dialog's handler.
		waitUntil(() -> a.handler.hasMessages(0));
		idle(1);
		assertEquals("119秒", t.getText().toString());
		String code = server.codeFor("13800000002");
		// An SMS containing the code fills the code field and stops the countdown, which shows
		// resend again.
		sms("【游戏】您的验证码为" + code + "，5分钟内有效");
		assertEquals(code, text(a, R.id.syrevo_et_code));
		assertEquals("重发", t.getText().toString());
		type(a, R.id.syrevo_et_pass, "abc12345");
		click(a, R.id.syrevo_btn_register);
		assertEquals(ok(1).getString("access_token"), cfg().getString("access_token", ""));
		// The code filled in from the SMS is the one sent to mobile_register.
		assertEquals(code, last("/user/api/mobile_register").get("code"));
		assertFalse(m.isShowing());
	}

	@Test
	public void oneClickAndSimPhoneRegistration() throws Exception {
		// With one-click registration on, showLogin opens AutoRegisterDialog, whose button
		// registers with a single auto_register request.
		server.setUserConfig(true, "username");
		NGSdkManager.showLogin(act, rec, null);
		click(await(AutoRegisterDialog.class), R.id.syrevo_btn_register);
		assertEquals(ok(1).getString("access_token"), cfg().getString("access_token", ""));
		assertEquals(1, server.requests("/user/api/auto_register").size());
		// With a SIM line number and mobile mode, the register link opens
		// AutoMobileRegisterDialog, which registers the SIM number as the username.
		shadowOf(act.getSystemService(TelephonyManager.class)).setLine1Number("13900000003");
		server.setUserConfig(false, "mobile");
		cfg().setString("fast_register", "");
		click(login(), R.id.syrevo_tv_register);
		AutoMobileRegisterDialog a = await(AutoMobileRegisterDialog.class);
		type(a, R.id.syrevo_et_pass, "abc12345");
		click(a, R.id.syrevo_btn_register);
		ok(2);
		assertEquals("13900000003", last("/user/api/register").get("username"));
	}
}
