package org.cocos2dx.lua;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The Java side of the game's Lua bridge: handlers by function name.
 */
public class AppInterface {
	private static final AppInterface instance = new AppInterface();
	private static final Map<String, IHandler> handlers = new HashMap<String, IHandler>();
	static {
		handlers.put("AgentSubmitExtendData", new HandleAgentSubmitExtendData());
	}

	Activity _activity;

	/** AppActivity gives its activity before Lua calls in. */
	public static void init(Activity activity) {
		instance._activity = activity;
	}

	/**
	 * Called by the engine's Lua bridge. Answers the handler's string, "" for an unknown function or
	 * a failed handler.
	 */
	public static String callJava(String fun, String arg, String key) {
		IHandler handler = handlers.get(fun);
		if (handler == null) {
			return "";
		}
		try {
			return handler.handle(instance, fun, arg, key);
		} catch (Exception e) {
			Log.e("AppInterface", fun, e);
			return "";
		}
	}

}
