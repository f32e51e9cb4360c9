/*
 * Posts a Runnable to the main looper from any thread; it runs later, not during the call.
 */
package com.elravik.framework;

import android.os.Handler;
import android.os.Looper;

public class PluginWrapper {
	public static void runOnMainThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
