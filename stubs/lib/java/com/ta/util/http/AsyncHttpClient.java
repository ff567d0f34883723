// Stand-in for ThinkAndroid's AsyncHttpClient: HttpURLConnection on a background thread, answer
// delivered on the main looper. When the system property ta.http.origin is set (e.g.
// "http://127.0.0.1:8089"), every request goes to that origin with the URL's own path and query.
package com.ta.util.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncHttpClient {
	public static final String ORIGIN_PROPERTY = "ta.http.origin";
	private static final int TIMEOUT = 15000;

	public void get(String url, AsyncHttpResponseHandler handler) {
		send(url, null, handler);
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		send(url, params == null ? new RequestParams() : params, handler);
	}

	private void send(final String url, final RequestParams params, final AsyncHttpResponseHandler handler) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(target(url)).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					if (params != null) {
						byte[] body = params.encode().getBytes("UTF-8");
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(body);
						out.close();
					}
					int status = conn.getResponseCode();
					String content = read(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
					conn.disconnect();
					if (status >= 200 && status < 300) {
						deliver(handler, null, content);
					} else {
						deliver(handler, new IOException("HTTP " + status), content);
					}
				} catch (IOException e) {
					deliver(handler, e, "");
				}
			}
		}, "ta-http");
		t.setDaemon(true);
		t.start();
	}

	static String target(String url) throws IOException {
		String origin = System.getProperty(ORIGIN_PROPERTY);
		if (origin == null || origin.length() == 0) {
			return url;
		}
		String file = new URL(url).getFile();
		return origin.replaceAll("/+$", "") + (file.length() == 0 ? "/" : file);
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	private static void deliver(final AsyncHttpResponseHandler handler, final Throwable error, final String content) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					handler.onSuccess(content);
				} else {
					handler.onFailure(error, content);
				}
			}
		});
	}
}
