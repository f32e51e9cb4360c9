/*
 * Stand-in for the 360 game-centre SDK (a sign-in and billing service, not rebuilt here).
 * init answers later on the main looper; invokeActivity and execute start the intent, then answer
 * by its function_code: a new login code for 1 and 14, quit (which 2) for 9, the user for 10 and
 * 11, an empty answer for 20, and unpaid for 2. setAnswer sets the next answer for a code.
 */
package com.qihoopay.insdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Matrix {
	private static boolean sInited = false;
	private static int sLogins = 0;
	private static final Map<Integer, String> sAnswers = new HashMap<Integer, String>();

	public static void init(Activity activity, boolean isLandscape, final IDispatcherCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				sInited = true;
				callback.onFinished("{\"error_code\":0}");
			}
		});
	}

	public static boolean isInited() {
		return sInited;
	}

	/** The next call with this function code answers data (null included). */
	public static void setAnswer(int functionCode, String data) {
		sAnswers.put(functionCode, data);
	}

	public static void invokeActivity(Context ctx, Intent intent, IDispatcherCallback callback) {
		ctx.startActivity(intent);
		if (callback != null) {
			callback.onFinished(answer(intent));
		}
	}

	public static void execute(Context ctx, Intent intent, IDispatcherCallback callback) {
		invokeActivity(ctx, intent, callback);
	}

	public static void destroy(Context ctx) {
		sInited = false;
	}

	private static String answer(Intent intent) {
		int code = intent.getIntExtra("function_code", 0);
		if (sAnswers.containsKey(code)) {
			return sAnswers.remove(code);
		}
		switch (code) {
		case 1:
		case 14:
			return "{\"error_code\":0,\"data\":{\"code\":\"code" + (++sLogins) + "\"}}";
		case 9:
			return "{\"which\":2,\"label\":\"exit\"}";
		case 10:
		case 11:
			return "{\"error_code\":0,\"data\":{\"qihoo_user_id\":"
					+ JSONObject.quote(intent.getStringExtra("qihoo_user_id")) + "}}";
		case 2:
			return "{\"error_code\":1,\"error_msg\":\"unpaid\"}";
		default:
			return "";
		}
	}
}
