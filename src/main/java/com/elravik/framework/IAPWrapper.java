/*
 * Gives payment plug-ins a static route to the host. onPayResult logs each result and passes it to
 * the one listener from setListener, and getPayOrderId posts to the order server named in
 * Wrapper's developer info.
 */
package com.elravik.framework;

import android.content.Context;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.elravik.Util.SdkHttpRequest;

import java.util.Hashtable;

public class IAPWrapper {
	private static IResultCallback mListener = null;

	public static void setListener(IResultCallback listener) {
		mListener = listener;
	}

	public static void onPayResult(InterfaceIAP plugin, int code, String msg) {
		Log.d("IAPWrapper", "onPayResult " + code + " " + msg);
		// Results that arrive before setListener are logged and then dropped.
		if (mListener != null) {
			mListener.onResult(plugin, code, msg);
		}
	}

	/**
	 * POSTs params to the developer info's "payOrderServer".
	 */
	public static void getPayOrderId(Context ctx, Hashtable<String, String> params, SdkHttpListener listener) {
		// Wrapper.setDeveloperInfo must have been called first. The URL is read on every call, so
		// a change to the table takes effect on the next order.
		SdkHttpRequest.post(Wrapper.getDeveloperInfo().get("payOrderServer"), params, listener);
	}
}
