package com.normerex.stub;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normerex.stub.server.StandInServer;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start under Robolectric (not a test): starts the stand-in server, points the
 * ThinkAndroid stand-in at it, launches the game's launcher activity and prints the screen it shows.
 * Run: mvn -q test -Dtest=StartLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start(Integer.getInteger("standin.port", 0));
		System.setProperty("ta.http.origin", server.origin());
		System.out.println("stand-in server at " + server.origin());
		Robolectric.buildActivity(AppActivity.class).setup();
		Dialog dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && !dialog.isShowing()) dialog = null;
			Thread.sleep(50);
		}
		System.out.println(dialog == null ? "no dialog shows" : "shows " + dialog.getClass().getSimpleName() + ":");
		if (dialog != null) print(dialog.getWindow().getDecorView());
		server.stop();
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			System.out.println("  " + v.getClass().getSimpleName() + ": " + t.getText()
					+ (t.getHint() == null ? "" : " [" + t.getHint() + "]"));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
	}
}
