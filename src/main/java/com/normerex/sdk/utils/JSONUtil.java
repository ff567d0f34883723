/*
 * Parses JSON into the given class, with a fresh Gson per call.
 */
package com.normerex.sdk.utils;

import com.google.gson.Gson;

public class JSONUtil<T> {
	public T JsonStrToObject(String json, Class<T> cls) {
		return new Gson().fromJson(json, cls);
	}
}
