/*
 * These Robolectric tests cover the payment side. showCharge leads to ActivityCharge2, which lists
 * the server's pay rows. Each row places an order on the test server, then pays through a wap
 * page, an installed app's library, WeChat or the UnionPay plugin. Results come back through
 * ActivityResult, the WeChat entry screens or the wap page's JavaScript bridge, and reach the
 * Recorder as an errorNum for each platform. The tests build screens from the Intents the code
 * started, found with next, and use placed to read fields of the server's last order.
 */
package com.normerex.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.calnolor.heepay.service.HeepayServiceHelper;
import com.normerex.sdk.view.CornerListView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.time.Duration;
import java.util.List;
import java.util.Map;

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

public class ChargeJobsTest extends ServerTestBase {

	/**
	 * A back key-down event, passed straight to onKeyDown to leave a screen.
	 */
	static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
	Activity game;
	Recorder rec = new Recorder();

	@Before
	public void setUp() {
		// Clears screens left on the static activity stack by earlier tests.
		BaseActivity.stack.clear();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		NGSdkManager.init(game);
	}

	@After
	public void tearDown() {
		// Resets what these payment classes were told by a test, so a set result, an installed
		// WeChat or a bill status does not carry over to the next test.
		AliPay.setResult(null);
		WXAPIFactory.setAppInstalled(false);
		HeepayServiceHelper.setBillStatus(0);
	}

	/**
	 * The game's order extras; ORDER_MONEY 6 appears as order_money 6.00 on the placed order.
	 */
	static Intent order() {
		return new Intent().putExtra("ORDER_NO", "G1001").putExtra("ORDER_NAME", "60 元宝").putExtra("ORDER_MONEY", "6")
				.putExtra("NOTIFY_URL", "https://game.example/notify").putExtra("ACCESS_TOKEN", "tok")
				.putExtra("USERNAME", "player").putExtra("ORDER_EXTEND", "ext");
	}

	ActivityCharge2 charge() {
		NGSdkManager.showCharge(game, rec, order());
		// showCharge only starts an Intent, so the test builds ActivityCharge2 from that Intent to
		// run its onCreate.
		return Robolectric.buildActivity(ActivityCharge2.class, next(ActivityCharge2.class.getName())).setup().get();
	}

	/** The next started screen whose class or action is name (earlier ones are passed over). */
	static Intent next(final String name) {
		final Intent[] got = new Intent[1];
		waitUntil(() -> {
			// Drains started intents until one matches by action or by component class name; each
			// non-matching intent is consumed, so a later next never sees it.
			for (Intent i; got[0] == null
					&& (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
				if (name.equals(i.getAction()) || i.getComponent() != null && name.equals(i.getComponent().getClassName()))
					got[0] = i;
			return got[0] != null;
		});
		return got[0];
	}

	static void row(ActivityCharge2 a, int pos) {
		ListView l = (ListView) a.findViewById(R.id.syrevo_listview);
		// Builds the row's view from the adapter and clicks position pos the way a tap would.
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, 0);
	}

	static void alert(final String m) {
		waitUntil(() -> {
			AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf tolerates a null message while waiting.
			return a != null && a.isShowing() && m.equals(String.valueOf(shadowOf(a).getMessage()));
		});
	}

	static void toast(final String m) {
		waitUntil(() -> m.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void install(String pkg) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}

	/**
	 * Joins the named fields of the server's last order with /: placed("a","b") on {a=1,b=2} gives
	 * 1/2, and a missing key shows as null.
	 */
	static String placed(String... keys) {
		Map<String, String> o = server.lastOrder();
		StringBuilder sb = new StringBuilder();
		for (String k : keys)
			sb.append(sb.length() > 0 ? "/" : "").append(o.get(k));
		return sb.toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Asserts that the list holds exactly n answers and returns the errorNum of the nth.
	 */
	static int num(List<String> l, int n) throws Exception {
		assertEquals(n, l.size());
		return new JSONObject(l.get(n - 1)).getInt("errorNum");
	}

	/** The wap screen asked for: platform, url and trade_no checked against the server's last order. */
	static Intent wap(int platform) {
		Intent w = next(ActivityWapCharge.class.getName());
		assertEquals(platform, w.getIntExtra("platform", -1));
		// The url is the server's pay page for the trade_no and ends in ?, so the screen can
		// append params after it.
		assertEquals(server.origin() + "/pay/page/" + placed("trade_no") + "?", w.getStringExtra("url"));
		assertEquals(placed("trade_no"), w.getStringExtra("trade_no"));
		assertEquals("G1001", w.getStringExtra("order_number"));
		return w;
	}

	/** An ActivityResult started for platform with the server's last order. */
	static void result(int platform) {
		Intent r = next(ActivityResult.class.getName());
		assertEquals(platform, r.getIntExtra("platform", -1));
		assertEquals(placed("trade_no"), r.getStringExtra("trade_no"));
	}

	@Test
	public void showChargeListsServerRowsEditsAmountAndDismisses() throws Exception {
		ActivityCharge2 a = charge();
		ListView l = (ListView) a.findViewById(R.id.syrevo_listview);
		assertTrue(l instanceof CornerListView);
		String rows = "";
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			rows += ((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.syrevo_list_item_title)).getText() + ",";
		// Five rows in server order; the row indexes used below follow it: 0 Alipay, 1 WeChat, 2
		// UnionPay, 3 Heepay, 4 card.
		assertEquals("支付宝,微信,银联,汇付宝,充值卡,", rows);
		assertEquals("6", text(a, R.id.syrevo_tv_charge_id));
		// The edit icon opens an InputDialog prefilled with the current amount.
		click(a, R.id.syrevo_iv_charge_edit_id);
		InputDialog d = (InputDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		EditText et = d.getEditView();
		assertEquals("6", et.getText().toString());
		// Empty and non-integer amounts are refused with alerts; 1.5 fails the integer check.
		et.setText("");
		d.findViewById(R.id.syrevo_input_btn_ok).performClick();
		alert("请输入金额");
		et.setText("1.5");
		d.findViewById(R.id.syrevo_input_btn_ok).performClick();
		alert("请输入整数");
		et.setText("30");
		d.findViewById(R.id.syrevo_input_btn_ok).performClick();
		// Runs the posted dismissal and label update before they are asserted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("30", text(a, R.id.syrevo_tv_charge_id));
		assertFalse(d.isShowing());
		row(a, 0);
		wap(1);
		// The edited 30 is sent as 30.00, together with the game's order fields.
		assertEquals("30.00/G1001/tok/player/ext", placed("order_money", "order_no", "access_token", "username", "order_extend"));
		// Back on the charge screen reports one dismiss to the listener.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertEquals(1, rec.dismissed);
	}

	@Test
	public void alipayRowPaysByWapOrByTheApp() throws Exception {
		ActivityCharge2 a = charge();
		// Without the Alipay app installed, the row pays through the wap page with platform 1 and
		// pay_mode wap.
		row(a, 0);
		wap(1);
		assertEquals("alipay/directPay/wap", placed("pay_platform", "pay_channel", "pay_mode"));
		// Once the package is installed, the order uses pay_mode app; with no result set, the
		// library's answer ends in the user-cancelled alert 6001.
		install("com.alipay.android.app");
		row(a, 0);
		alert("用户取消(6001)");
		assertEquals("alipay/directPay/app", placed("pay_platform", "pay_channel", "pay_mode"));
		// resultStatus 4000 is reported as a failure with errorNum 4000; 9000 opens ActivityResult
		// for platform 0.
		AliPay.setResult("resultStatus={4000};memo={};result={}");
		row(a, 0);
		waitUntil(() -> rec.fail.size() == 1);
		assertEquals(4000, num(rec.fail, 1));
		AliPay.setResult("resultStatus={9000};memo={};result={ok}");
		row(a, 0);
		result(0);
	}

	@Test
	public void wechatRowAsksWechatWithServerParamsAndEntryScreensReport() throws Exception {
		ActivityCharge2 a = charge();
		row(a, 1);
		// Without WeChat installed, the row shows alert 5001.
		alert("没有安装微信(5001)");
		WXAPIFactory.setAppInstalled(true);
		row(a, 1);
		// Waits for the PayReq built from the server's reply, whose prepayId is wx followed by the
		// trade_no.
		waitUntil(() -> WXAPIFactory.lastReq() instanceof PayReq
				&& ("wx" + placed("trade_no")).equals(((PayReq) WXAPIFactory.lastReq()).prepayId));
		PayReq r = (PayReq) WXAPIFactory.lastReq();
		assertEquals("weixin//app", placed("pay_platform", "pay_channel", "pay_mode"));
		// appId, partner and package come from the server's reply; nonce and sign are 32
		// characters each.
		assertEquals("wx0000000000000000/1900000109/Sign=WXPay", r.appId + "/" + r.partnerId + "/" + r.packageValue);
		assertTrue(r.nonceStr.length() == 32 && r.sign.length() == 32 && !r.timeStamp.isEmpty());
		String tn = placed("trade_no");
		// The entry screens below follow setPayStatus(tn, s), which shows they find the order
		// through this static trade_no.
		assertEquals(tn, ActivityCharge2.trade_no);

		Class<? extends Activity> old = com.normerex.sdk.wxapi.WXPayEntryActivity.class;
		String[] shown = { "待支付", "", "支付失败", "支付超时" };
		// The older entry screen, given errCode 0, reads status s for tn. Status 1 reports success
		// 5000; 0, 2 and 3 show pending, failed or timeout as both an alert and a label.
		for (int s = 3; s >= 0; s--) {
			server.setPayStatus(tn, s);
			Activity w = wx(old, 0);
			if (s == 1) {
				waitUntil(() -> rec.success.size() == 1);
				assertEquals(5000, num(rec.success, 1));
			} else {
				alert(shown[s]);
				assertEquals(shown[s], text(w, R.id.tv_money));
			}
		}

		Class<? extends Activity> xy = com.syrevo.zzbx.xinyousdk.wxapi.WXPayEntryActivity.class;
		// On the second entry screen, errCode -2 shows cancel 5004 and its button only finishes
		// the screen. errCode -1 shows 5003, and its button reports a failure that carries the
		// trade_no.
		Activity w = wx(xy, -2);
		assertEquals("交易取消(5004)", text(w, R.id.tv_money));
		click(w, R.id.syrevo_btn_login);
		assertTrue(w.isFinishing());
		w = wx(xy, -1);
		assertEquals("身份验证失败(5003)", text(w, R.id.tv_money));
		click(w, R.id.syrevo_btn_login);
		assertEquals(5003, num(rec.fail, 1));
		assertEquals(tn, new JSONObject(rec.fail.get(0)).getString("trade_no"));
		String[] msg = { "支付处理中(5005)", "", "支付失败(5006)", "支付超时(5007)" };
		// For errCode 0 and statuses 3, 2 and 0, the screen polls until its label leaves the
		// in-progress text. Statuses 3 and 2 become failures 5007 and 5006, and status 0 becomes a
		// process answer 5005.
		for (int s = 3; s >= 0; s--) {
			if (s == 1)
				continue;
			server.setPayStatus(tn, s);
			final Activity x = wx(xy, 0);
			waitUntil(() -> !text(x, R.id.tv_money).startsWith("正在"));
			assertEquals(msg[s], text(x, R.id.tv_money));
			click(x, R.id.syrevo_btn_login);
		}
		assertEquals(5007, new JSONObject(rec.fail.get(1)).getInt("errorNum"));
		assertEquals(5006, num(rec.fail, 3));
		assertEquals(5005, num(rec.process, 1));
		// The processing answer also files an abnormal order with the game's order number and the
		// trade_no.
		waitUntil(() -> {
			List<Map<String, String>> ab = server.requests("/pay/api/abnormal_order");
			return !ab.isEmpty() && ("G1001/" + tn).equals(ab.get(ab.size() - 1).get("order_number") + "/" + ab.get(ab.size() - 1).get("trade_no"));
		});
		// Status 1 gives a second success, carrying the order money as 6.00.
		server.setPayStatus(tn, 1);
		wx(xy, 0);
		waitUntil(() -> rec.success.size() == 2);
		assertEquals("6.00", new JSONObject(rec.success.get(1)).getString("money"));
	}

	static Activity wx(Class<? extends Activity> c, int err) {
		// Builds an entry screen the way WeChat starts it, with the given errCode and an empty
		// errStr.
		return Robolectric.buildActivity(c, new Intent().putExtra(WXAPIFactory.EXTRA_ERRCODE, err)
				.putExtra(WXAPIFactory.EXTRA_ERRSTR, "")).setup().get();
	}

	@Test
	public void heepayRowPaysByWapOrByTheApp() throws Exception {
		ActivityCharge2 a = charge();
		// Without the Heepay app installed, the row pays through the wap page with platform 4.
		row(a, 3);
		wap(4);
		assertEquals("heepay/heepay/wap", placed("pay_platform", "pay_channel", "pay_mode"));
		// Once the app is installed, pay_mode is app. Bill status 0 shows the closed toast, 1
		// opens ActivityResult for platform 3, and -1 fails with 8001.
		install("com.calnolor.heepay");
		row(a, 3);
		toast("交易关闭");
		assertEquals("heepay/directPay/app", placed("pay_platform", "pay_channel", "pay_mode"));
		HeepayServiceHelper.setBillStatus(1);
		row(a, 3);
		result(3);
		HeepayServiceHelper.setBillStatus(-1);
		row(a, 3);
		waitUntil(() -> rec.fail.size() == 1);
		assertEquals(8001, num(rec.fail, 1));
	}

	@Test
	public void cardRowOrdersCardPayPageOrShowsRefusal() {
		ActivityCharge2 a = charge();
		// The card row opens ActivityCardCharge, which orders the card pay page for platform 2 and
		// then finishes itself.
		row(a, 4);
		Activity c = Robolectric.buildActivity(ActivityCardCharge.class, next(ActivityCardCharge.class.getName()))
				.setup().get();
		Intent w = wap(2);
		assertEquals("card/card/wap/6.00/ext", placed("pay_platform", "pay_channel", "pay_mode", "order_money", "order_extend"));
		assertTrue(c.isFinishing());
		// The wap screen loads exactly the url it was given.
		ActivityWapCharge page = Robolectric.buildActivity(ActivityWapCharge.class, w).setup().get();
		assertEquals(w.getStringExtra("url"), shadowOf(page.webview).getLastLoadedUrl());
		// Without ORDER_MONEY, the card screen alerts 2001.
		Intent bad = order();
		bad.removeExtra("ORDER_MONEY");
		Robolectric.buildActivity(ActivityCardCharge.class, bad).setup();
		alert("订单金额不能为空(2001)");
	}

	@Test
	public void unionpayRowAsksPluginAndReportsItsAnswer() {
		ActivityCharge2 a = charge();
		row(a, 2);
		Intent p = next(UPPayAssistEx.PAY_ACTION);
		assertEquals("unionpay/unionpay/app", placed("pay_platform", "pay_channel", "pay_mode"));
		// The tn and mode sent to the plugin, joined with /, equal the trade_no followed by
		// 000000/00.
		assertEquals(placed("trade_no") + "000000/00", p.getStringExtra("tn") + "/" + p.getStringExtra("mode"));
		// pay_result fail alerts 11001 and cancel shows a toast; success opens ActivityResult for
		// platform 6 once the looper has run two seconds.
		shadowOf(a).receiveResult(p, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
		alert("支付失败(11001)");
		shadowOf(a).receiveResult(p, Activity.RESULT_CANCELED, new Intent().putExtra("pay_result", "cancel"));
		toast("支付取消");
		shadowOf(a).receiveResult(p, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		result(6);
	}

	@Test
	public void resultScreenReportsEachPlatformsCodes() throws Exception {
		ActivityResult.setListener(rec);
		final int n0 = server.requests("/pay/api/create_order").size();
		// Creates a card order directly through HttpActionFactory, to get a trade_no whose status
		// the loop below sets.
		new HttpActionFactory(game, null, null).createOrder("G1001", "n", "6", "", "", "card", "card", "wap", "", "", "", null);
		waitUntil(() -> server.requests("/pay/api/create_order").size() > n0);
		String tn = placed("trade_no");
		int ab = server.requests("/pay/api/abnormal_order").size();
		// Each row is a status, c[0], followed by the expected errorNum for platforms 0 to 6: row
		// {2, 4006, ...} means status 2 gives 4006 on platform 0.
		int[][] codes = { { 1, 110, 112, 116, 8000, 8005, 9001, 11000 }, { 0, 4011, 1101, 118, 8002, 8006, 9002, 11002 },
				{ 2, 4006, 113, 117, 8001, 8004, 9000, 11001 }, { 3, 4012, 1102, 119, 8003, 8007, 9003, 11003 } };
		// Label prefixes by status; status 1 has none, because it reports success without showing
		// a label.
		String[] text = { "支付处理中(", "", "支付失败(", "支付超时(" };
		for (int[] c : codes) {
			server.setPayStatus(tn, c[0]);
			for (int p = 0; p < 7; p++) {
				final int n = rec.success.size();
				final ActivityResult r = Robolectric.buildActivity(ActivityResult.class, new Intent().putExtra("platform", p)
						.putExtra("order_number", "G1001").putExtra("trade_no", tn).putExtra("money", "6.00")).setup().get();
				if (c[0] == 1) {
					waitUntil(() -> rec.success.size() > n);
					JSONObject o = new JSONObject(rec.success.get(n));
					assertEquals(c[p + 1] + "/6.00", o.getInt("errorNum") + "/" + o.getString("money"));
					continue;
				}
				// For the other statuses the test waits until the label leaves the in-progress
				// text; the button then reports status 0 as process and 2 or 3 as failure.
				waitUntil(() -> !text(r, R.id.tv_money).startsWith("正在"));
				assertEquals(text[c[0]] + c[p + 1] + ")", text(r, R.id.tv_money));
				click(r, R.id.syrevo_btn_login);
				List<String> l = c[0] == 0 ? rec.process : rec.fail;
				assertEquals(c[p + 1], new JSONObject(l.get(l.size() - 1)).getInt("errorNum"));
			}
		}
		// 7 successes, 7 process answers and 14 failures across the four statuses.
		assertEquals(7 + 7 + 14, rec.success.size() + rec.process.size() + rec.fail.size());
		// Each status-0 screen files one abnormal order; the first of these carries the 4011
		// message as msg.
		waitUntil(() -> server.requests("/pay/api/abnormal_order").size() == ab + 7);
		Map<String, String> f = server.requests("/pay/api/abnormal_order").get(ab);
		assertEquals("G1001/" + tn + "/支付处理中(4011)", f.get("order_number") + "/" + f.get("trade_no") + "/" + f.get("msg"));
	}

	@Test
	public void wapPageReportsThroughJava() throws Exception {
		// WebView exposes only methods annotated with @JavascriptInterface to page scripts on
		// newer Android, so the callback must carry it.
		assertTrue(ActivityWapCharge.CallBack.class.getMethod("onCallBack", int.class, int.class, String.class)
				.isAnnotationPresent(JavascriptInterface.class));
		ActivityWapCharge.setListener(rec);
		Intent in = order().putExtra("platform", 1).putExtra("url", "https://pay.example/p?").putExtra("params", "a=1")
				.putExtra("trade_no", "T1").putExtra("order_number", "G1001");
		ActivityWapCharge w = Robolectric.buildActivity(ActivityWapCharge.class, in).setup().get();
		// The page loaded is the url with params appended.
		assertEquals("https://pay.example/p?a=1", shadowOf(w.webview).getLastLoadedUrl());
		ActivityWapCharge.CallBack js = (ActivityWapCharge.CallBack) shadowOf(w.webview).getJavascriptInterface("java");
		// onCallBack(0, ...) reports failure 113, and so does back; onCallBack(1, ...) opens
		// ActivityResult with the order's platform, trade_no, order number and money.
		js.onCallBack(0, 0, "");
		waitUntil(() -> rec.fail.size() == 1);
		assertEquals(113, num(rec.fail, 1));
		w.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertEquals(113, num(rec.fail, 2));
		js.onCallBack(1, 0, "");
		Intent r = next(ActivityResult.class.getName());
		assertEquals("1/T1/G1001/6", r.getIntExtra("platform", 0) + "/" + r.getStringExtra("trade_no") + "/"
				+ r.getStringExtra("order_number") + "/" + r.getStringExtra("money"));
	}

	@Test
	public void olderChargeScreenRowsPayLikeTheNewOne() throws Exception {
		ActivityCharge.setListener(rec);
		// The older screen takes its allowed platforms as a comma-separated extra.
		ActivityCharge a = Robolectric.buildActivity(ActivityCharge.class, order().putExtra("platform", "alipay,weixin,card"))
				.setup().get();
		// Its Alipay, WeChat and card items place the same orders and follow the same paths as
		// rows 0, 1 and 4 of ActivityCharge2.
		click(a, R.id.syrevo_item_alipay);
		Intent w = next(ActivityWapCharge.class.getName());
		assertEquals(server.origin() + "/pay/page/" + placed("trade_no") + "?", w.getStringExtra("url"));
		assertEquals(1, w.getIntExtra("platform", 0));
		assertEquals("alipay/directPay/wap/6.00", placed("pay_platform", "pay_channel", "pay_mode", "order_money"));
		install("com.alipay.android.app");
		click(a, R.id.syrevo_item_alipay);
		alert("用户取消(6001)");
		AliPay.setResult("resultStatus={9000};memo={};result={ok}");
		click(a, R.id.syrevo_item_alipay);
		result(0);
		click(a, R.id.syrevo_item_weixin);
		alert("没有安装微信(5001)");
		WXAPIFactory.setAppInstalled(true);
		click(a, R.id.syrevo_item_weixin);
		waitUntil(() -> WXAPIFactory.lastReq() instanceof PayReq
				&& ("wx" + placed("trade_no")).equals(((PayReq) WXAPIFactory.lastReq()).prepayId));
		assertEquals(placed("trade_no"), ActivityCharge.trade_no);
		click(a, R.id.syrevo_item_card);
		assertEquals("G1001", next(ActivityCardCharge.class.getName()).getStringExtra("ORDER_NO"));
	}

	@Test
	public void testScreenSharesThroughChooser() {
		// ActivityTest starts a share chooser that wraps a plain-text ACTION_SEND.
		Robolectric.buildActivity(ActivityTest.class).setup();
		Intent c = next(Intent.ACTION_CHOOSER);
		Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("一键分享", String.valueOf(c.getCharSequenceExtra(Intent.EXTRA_TITLE)));
		assertEquals(Intent.ACTION_SEND + "/text/plain/尼玛呀",
				s.getAction() + "/" + s.getType() + "/" + s.getStringExtra(Intent.EXTRA_TEXT));
	}
}
