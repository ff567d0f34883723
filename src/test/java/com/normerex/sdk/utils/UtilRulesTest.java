/*
 * Checks the SDK helpers against fixed inputs: the AppUtil validators and request signing, the MD5
 * digest, a DES round trip, parsing of an Alipay result string, and the clear button of
 * EditTextWithDel. The signing test overwrites the global BaseConfig.APP_CLIENT_SECRET, so the
 * value read when the test instance is built is put back after every test.
 */
package com.normerex.sdk.utils;

import static com.normerex.sdk.utils.AppUtil.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.normerex.sdk.BaseConfig;
import com.normerex.sdk.alipay.Result;
import com.normerex.sdk.view.EditTextWithDel;

import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {
	private final String secret = BaseConfig.APP_CLIENT_SECRET;

	/**
	 * JUnit builds a new instance for each test, so secret holds the value from before that test
	 * and this puts it back even when an assertion failed.
	 */
	@After
	public void restore() {
		BaseConfig.APP_CLIENT_SECRET = secret;
	}

	/**
	 * The new char array holds n NUL characters, and each is replaced by c, so rep('a', 50) gives
	 * 50 a's.
	 */
	private static String rep(char c, int n) {
		return new String(new char[n]).replace('\0', c);
	}

	@Test
	public void validators() {
		// isLetter accepts letters and digits from the given minimum length up to 50: 3 characters
		// or 51 fail, as do an underscore and null.
		assertFalse(isLetter("ab1", 4));
		assertTrue(isLetter("ab12", 4));
		assertTrue(isLetter(rep('a', 50), 4));
		assertFalse(isLetter(rep('a', 51), 4));
		assertFalse(isLetter("ab_12", 4));
		assertFalse(isLetter(null, 4));

		// isPassword needs at least 8 characters that mix letters and digits, so 8 letters alone
		// or 8 digits alone fail.
		assertFalse(isPassword("abc1234"));
		assertTrue(isPassword("abcd1234"));
		assertFalse(isPassword("abcdefgh"));
		assertFalse(isPassword("12345678"));

		assertFalse(isNumber("12345", 6));
		assertTrue(isNumber("123456", 6));
		assertFalse(isNumber("1234567", 6));
		assertFalse(isNumber("12345a", 6));

		assertTrue(isNumberMore("1", 1));
		assertTrue(isNumberMore("100", 1));
		assertFalse(isNumberMore("", 1));
		assertFalse(isNumberMore("1.5", 1));

		// isMobile wants exactly 11 digits with a leading 1, and a second digit of 2 fails where 3
		// passes.
		assertTrue(isMobile("13812345678"));
		assertFalse(isMobile("12812345678"));
		assertFalse(isMobile("23812345678"));
		assertFalse(isMobile("1381234567"));
		assertFalse(isMobile("138123456789"));

		assertTrue(ValidateTools.Integer("100"));
		assertFalse(ValidateTools.Integer("1.5"));
		assertFalse(ValidateTools.Integer("abc"));
		assertFalse(ValidateTools.Integer(""));
	}

	@Test
	public void digestCipherAndSign() throws Exception {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.MD5("abc"));

		DES des = new DES("a1v0p5n5l5t3irfpwh");
		String c = des.encrypt("user01");
		assertNotEquals("user01", c);
		assertEquals("user01", des.decrypt(c));
		assertEquals("user01", new DES("a1v0p5n5l5t3irfpwh").decrypt(c));

		// The TreeMap orders the keys app_id, b, time, and the expected text joins them as
		// key=value with &, then appends the secret's key and value before hashing, with 7 as "7"
		// and the space left as it is.
		BaseConfig.APP_CLIENT_SECRET = "cs";
		Map<String, Object> p = params();
		sign(p, "MD5");
		assertEquals(MD5.MD5("app_id=7&b=x y&time=9&app_client_secret=cs"), p.get("sign"));
		p = params();
		signServer(p, "MD5", "ss");
		assertEquals(MD5.MD5("app_id=7&b=x y&time=9&app_server_secret=ss"), p.get("sign"));
	}

	private static Map<String, Object> params() {
		Map<String, Object> p = new TreeMap<String, Object>();
		p.put("time", "9");
		p.put("b", "x y");
		p.put("app_id", 7);
		return p;
	}

	@Test
	public void alipayResult() {
		// For the cancel, getResult gives the memo text, and null input yields 0 and an empty
		// string.
		Result ok = new Result("resultStatus={9000};memo={};result={partner=\"1\"&success=\"true\"}");
		assertEquals(9000, ok.getResultStatus());
		assertFalse(ok.getResult().isEmpty());
		Result cancel = new Result("resultStatus={6001};memo={用户取消};result={}");
		assertEquals(6001, cancel.getResultStatus());
		assertEquals("用户取消", cancel.getResult());
		Result none = new Result(null);
		assertEquals(0, none.getResultStatus());
		assertEquals("", none.getResult());
	}

	@Test
	public void editTextDeleteClears() {
		// A width of 1000 puts x 990 on the right-hand drawable at index 2 and x 10 off it.
		EditTextWithDel e = new EditTextWithDel(RuntimeEnvironment.getApplication());
		e.layout(0, 0, 1000, 100);
		assertNull(e.getCompoundDrawables()[2]);
		e.setText("user01");
		assertNotNull(e.getCompoundDrawables()[2]);
		touch(e, 10);
		assertEquals("user01", e.getText().toString());
		touch(e, 990);
		assertEquals("", e.getText().toString());
		assertNull(e.getCompoundDrawables()[2]);
	}

	private static void touch(EditTextWithDel e, float x) {
		// Only a down event is sent, so clearing must happen on ACTION_DOWN.
		long t = SystemClock.uptimeMillis();
		e.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
	}
}
