/*
 * Builds the form body, sends it and reads the answer on a new thread, then hands the outcome to
 * the listener through PluginWrapper.runOnMainThread. A failed connection, a timeout, a non-200
 * status and any exception thrown while building or sending the form all leave the body null,
 * which becomes onError.
 */
package com.elravik.Util;

import com.elravik.framework.PluginWrapper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form-encoded POST on a background thread. The body of a 200 answer reaches onResponse, anything
 * else reaches onError, both on the main thread.
 */
public class SdkHttpRequest {
	/**
	 * In milliseconds. It is used both for connecting and for each read, so a silent server ends
	 * in onError after about 5 s.
	 */
	private static final int TIMEOUT = 5000;

	public static void post(final String url, final Map<String, String> params, final SdkHttpListener listener) {
		new Thread(new Runnable() {
			public void run() {
				String body = null;
				try {
					StringBuilder form = new StringBuilder();
					for (Map.Entry<String, String> e : params.entrySet()) {
						// Pairs are joined by & with no leading separator and are encoded as
						// UTF-8, so {a=1, b=x y} becomes a=1&b=x+y in the map's order. A null key
						// or value throws inside the try, and the request ends in onError.
						form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
								.append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					// Any other status leaves body null even though the exchange itself worked.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						body = new String(conn.getInputStream().readAllBytes(), "UTF-8");
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into a final local so that the main-thread Runnable can capture it.
				final String response = body;
				PluginWrapper.runOnMainThread(new Runnable() {
					public void run() {
						if (response != null) {
							listener.onResponse(response);
						} else {
							listener.onError();
						}
					}
				});
			}
		}).start();
	}
}
