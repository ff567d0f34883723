package org.cocos2dx.lua;

import android.app.Dialog;

import com.aipai.recnow.RecNow;
import com.normerex.ad.sdk.OperateListener;
import com.normerex.ad.sdk.OperateManager;
import com.normerex.sdk.NGSdkManager;
import com.normerex.sdk.ServerTestBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;

public class GameJobsTest extends ServerTestBase {

	private static void start() {
		Robolectric.buildActivity(AppActivity.class).setup();
	}

	/**
	 * Returns an empty map when nothing came, so a get on it gives null instead of throwing.
	 */
	private static Map<String, String> last(String path) {
		List<Map<String, String>> l = server.requests(path);
		return l.isEmpty() ? new HashMap<String, String>() : l.get(l.size() - 1);
	}

	/**
	 * A test takes this before and after its own calls, so it counts only the requests those calls
	 * add.
	 */
	private static int count(String... paths) {
		int n = 0;
		for (String p : paths) n += server.requests(p).size();
		return n;
	}

	/**
	 * Builds the JSON text Lua would pass, with every value as a string and the key named by omit
	 * left out: role(1, "amount") gives every pair but amount. The check sb.length() > 1 puts a
	 * comma before every pair except the first.
	 */
	private static String role(int type, String omit) {
		String[] kv = { "datatype", "" + type, "role_id", "r7", "level", "12", "uid", "u1", "serverId", "s3",
				"platform", "p9", "order", "o1", "role_name", "勇者", "amount", "6" };
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2)
			if (!kv[i].equals(omit)) sb.append(sb.length() > 1 ? "," : "").append('"').append(kv[i]).append("\":\"").append(kv[i + 1]).append('"');
		return sb.append('}').toString();
	}

	@Test
	public void startInitialisesAndShowsLogin() {
		start();
		waitUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.getClass().getSimpleName().equals("LoginDialog");
		});
		assertTrue(RecNow.isInitialized());
		waitUntil(() -> "10086".equals(last("/user/api/device").get("app_id")));
	}

	@Test
	public void luaRoleEventsReachOperations() {
		start();
		String[] paths = { "/role_create.php", "/role_login.php", "/role_upgrade.php" };
		int before = count(paths);
		// Five submissions are made, but only three new requests are expected across the three
		// role paths, and each call returns an empty string at once.
		assertEquals("", AppInterface.callJava("AgentSubmitExtendData", role(1, "amount"), "k"));
		assertEquals("", AppInterface.callJava("AgentSubmitExtendData", role(3, null), "k"));
		for (int t : new int[] { 1, 2, 4 })
			assertEquals("", AppInterface.callJava("AgentSubmitExtendData", role(t, null), "k"));
		waitUntil(() -> ShadowLog.getLogsForTag("ax2_submit_result:").size() >= 3);
		assertEquals(before + 3, count(paths));
		// Times are seconds since the epoch, accepted within 60 seconds of the test clock.
		// serverId is sent as server_id, and platform as user_id.
		long now = System.currentTimeMillis() / 1000;
		Map<String, String> c = last(paths[0]), l = last(paths[1]), u = last(paths[2]);
		assertEquals("勇者", c.get("role_name"));
		assertEquals("s3", c.get("server_id"));
		assertTrue(Math.abs(Long.parseLong(c.get("create_time")) - now) < 60);
		assertEquals("r7", l.get("role_id"));
		assertEquals("p9", l.get("user_id"));
		assertEquals("勇者", l.get("role_name"));
		assertTrue(Math.abs(Long.parseLong(l.get("login_time")) - now) < 60);
		assertEquals("12", u.get("role_level"));
		assertEquals("r7", u.get("role_id"));
		assertEquals("p9", u.get("user_id"));
		assertEquals(u.get("upgrade_time"), u.get("arrive_time"));
		assertTrue(Math.abs(Long.parseLong(u.get("upgrade_time")) - now) < 60);
	}

	/**
	 * An odd number of arguments throws on the last key.
	 */
	private static Map<String, String> m(String... kv) {
		Map<String, String> r = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
		return r;
	}

	@Test
	public void operateReportsCarryManifestIds() {
		start();
		final List<String> got = new ArrayList<String>();
		OperateListener l = new OperateListener() {
			public void onSuccess(String content) { got.add(content); }
			public void onFail() { got.add(null); }
		};
		// onFail adds null, so seven entries means every call answered, and a null then throws in
		// the final loop.
		OperateManager.register("s1", "u1", "100", l);
		OperateManager.login("s1", "u1", "101", l);
		OperateManager.pay(m("user_id", "u1", "pay_money", "6", "order_no", "n1"), l);
		OperateManager.role_logout(m("user_id", "u1", "logout_time", "102"), l);
		OperateManager.role_create(m("user_id", "u1", "role_id", "r1"), l);
		OperateManager.role_login(m("user_id", "u1", "role_id", "r1"), l);
		OperateManager.role_upgrade(m("user_id", "u1", "role_level", "3"), l);
		waitUntil(() -> got.size() == 7);
		// game_id and channel_id are passed by no call, yet every report must carry them.
		for (String p : new String[] { "user_register", "user_login", "user_pay", "role_logout", "role_create",
				"role_login", "role_upgrade" }) {
			Map<String, String> r = last("/" + p + ".php");
			assertEquals(p, "1001", r.get("game_id"));
			assertEquals(p, "2002", r.get("channel_id"));
			assertEquals(p, "u1", r.get("user_id"));
		}
		assertTrue(last("/user_register.php").get("device_resolution").matches("\\d+x\\d+"));
		assertEquals("n1", last("/user_pay.php").get("order_no"));
		for (String g : got) assertTrue(g, g.contains("\"success\":true"));
	}

	@Test
	public void aiPaiToolbarShowsAndHides() {
		// Here hide must also clear the enabled flag, which RecNow.hideToolbar alone leaves set.
		start();
		NGSdkManager.showAiPaiToolsBar();
		assertTrue(RecNow.isToolbarShown());
		NGSdkManager.hideAiPaiToolsBar();
		assertFalse(RecNow.isToolbarShown());
		assertFalse(RecNow.isToolbarEnabled());
	}
}
