// Stand-in for ThinkAndroid's RequestParams: string fields sent form-encoded (UTF-8).
package com.ta.util.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public RequestParams() {
	}

	public RequestParams(Map<String, ?> source) {
		for (Map.Entry<String, ?> e : source.entrySet()) {
			if (e.getValue() != null) {
				put(e.getKey(), String.valueOf(e.getValue()));
			}
		}
	}

	public void put(String key, String value) {
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	String encode() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
