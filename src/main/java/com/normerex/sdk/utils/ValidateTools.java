/*
 * Accepts digits with an optional leading minus; "+5", "1.5" and null fail, while "007" passes.
 */
package com.normerex.sdk.utils;

public class ValidateTools {
	/** 是否为整数 */
	public static boolean Integer(String s) {
		return s != null && s.matches("-?[0-9]+");
	}
}
