// Stand-in for AiPai's RecNow screen-recorder toolbar: only keeps its state; toolbar calls before
// initializeWithApplication change nothing.
package com.aipai.recnow;

import android.app.Application;

/**
 * Keeps three static flags: show needs both init and enable, and disable also hides.
 */
public class RecNow {
	private static boolean initialized;
	private static boolean enabled;
	private static boolean shown;

	public static void initializeWithApplication(Application application) {
		initialized = true;
	}

	public static void enableToolbar() {
		if (initialized) {
			enabled = true;
		}
	}

	public static void showToolbar() {
		if (initialized && enabled) {
			shown = true;
		}
	}

	public static void hideToolbar() {
		shown = false;
	}

	public static void disableToolbar() {
		enabled = false;
		shown = false;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static boolean isToolbarEnabled() {
		return enabled;
	}

	public static boolean isToolbarShown() {
		return shown;
	}
}
