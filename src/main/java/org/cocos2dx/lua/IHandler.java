package org.cocos2dx.lua;

/**
 * One Java function the game's Lua calls through AppInterface.callJava.
 */
public interface IHandler {

	String handle(AppInterface app, String fun, String arg, String key)
			throws Exception;

}
