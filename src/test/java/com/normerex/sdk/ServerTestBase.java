package com.normerex.sdk;

import android.os.Looper;

import com.normerex.stub.server.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server for a test class and points the ThinkAndroid stand-in at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected static StandInServer server;

	@BeforeClass
	public static void startServer() {
		server = StandInServer.start(0);
		System.setProperty("ta.http.origin", server.origin());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds, for at most 5 seconds. */
	protected static void waitUntil(Callable<Boolean> condition) {
		try {
			for (int i = 0; i < 250; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) return;
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}

	/** A listener that keeps what it is told. */
	protected static class Recorder extends NGListener {
		public final List<String> success = new ArrayList<String>(), fail = new ArrayList<String>(),
				process = new ArrayList<String>();
		public int dismissed;

		@Override
		public void onSuccess(String result) { success.add(result); }

		@Override
		public void onFail(String result) { fail.add(result); }

		@Override
		public void onProcess(String json) { process.add(json); }

		@Override
		public void onDismiss() { dismissed++; }
	}
}
