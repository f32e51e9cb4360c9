/*
 * Gives user plug-ins a static route to the host. onActionResult logs each result and passes it to
 * the one listener from setListener, and getAccessToken posts the login details to the server URL
 * carried inside them.
 */
package com.elravik.framework;

import android.content.Context;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.elravik.Util.SdkHttpRequest;

import java.util.Hashtable;

public class UserWrapper {
	private static IResultCallback mListener = null;

	public static void setListener(IResultCallback listener) {
		mListener = listener;
	}

	public static void onActionResult(InterfaceUser plugin, int code, String msg) {
		Log.d("UserWrapper", "onActionResult " + code + " " + msg);
		// Results that arrive before setListener are logged and then dropped.
		if (mListener != null) {
			mListener.onResult(plugin, code, msg);
		}
	}

	/**
	 * POSTs the other entries of info to its "server_url" entry.
	 */
	public static void getAccessToken(Context ctx, Hashtable<String, String> info, SdkHttpListener listener) {
		// The copy keeps the caller's table intact when server_url is removed; for example,
		// {server_url=U, code=c} posts code=c to U. Without server_url the URL is null, and the
		// request ends in onError.
		Hashtable<String, String> params = new Hashtable<String, String>(info);
		SdkHttpRequest.post(params.remove("server_url"), params, listener);
	}
}
