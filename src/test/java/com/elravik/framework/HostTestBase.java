package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Does the host's part for the tests: the game's servers, an activity, the developer info and a
 * listener that records every (plug-in, code, message).
 */
public abstract class HostTestBase {
	protected Activity activity;
	protected GameServer loginServer;
	protected GameServer orderServer;
	protected Hashtable<String, String> devInfo = new Hashtable<String, String>();
	protected final List<Object[]> results = new ArrayList<Object[]>();

	@Before
	public void startHost() throws Exception {
		QH360Wrapper.setInited(false);
		QH360Wrapper.mLogined = false;
		QH360Wrapper.mUserInfo = null;
		loginServer = GameServer.startLoginServer("key", "secret");
		orderServer = GameServer.startOrderServer("key", "secret");
		devInfo.put("QHAppName", "game");
		devInfo.put("QHExchangeRate", "10");
		devInfo.put("oauthLoginServer", loginServer.getUrl());
		devInfo.put("payOrderServer", orderServer.getUrl());
		devInfo.put("uApiKey", "key");
		devInfo.put("uApiSecret", "secret");
		Wrapper.setDeveloperInfo(devInfo);
		IResultCallback listener = new IResultCallback() {
			public void onResult(Object plugin, int code, String msg) {
				record(plugin, code, msg);
			}
		};
		UserWrapper.setListener(listener);
		IAPWrapper.setListener(listener);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	protected void record(Object plugin, int code, String msg) {
		results.add(new Object[] { plugin, code, msg });
	}

	@After
	public void stopHost() {
		loginServer.stop();
		orderServer.stop();
	}

	/** Runs the main looper until n results have come, and returns the last one. */
	protected Object[] waitFor(int n) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; results.size() < n && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue("results: " + results.size(), results.size() >= n);
		return results.get(n - 1);
	}

	/** A product with every field that payForProduct needs. */
	protected Hashtable<String, String> product() {
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("Product_Id", "p1");
		info.put("Product_Name", "gems");
		info.put("Product_Price", "1.5");
		info.put("Product_Count", "2");
		info.put("Role_Id", "r1");
		info.put("Role_Name", "hero");
		info.put("Server_Id", "s1");
		return info;
	}

	/** Waits for the n-th result and checks it. */
	protected void assertResult(int n, Object plugin, int code, String msg) throws InterruptedException {
		Object[] result = waitFor(n);
		assertSame(plugin, result[0]);
		assertEquals(code, result[1]);
		assertEquals(msg, result[2]);
	}

	/** Runs the main looper, then returns the function_code of each screen started since, oldest first. */
	protected List<Integer> screens() {
		shadowOf(Looper.getMainLooper()).idle();
		List<Integer> codes = new ArrayList<Integer>();
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null;) {
			codes.add(0, i.getIntExtra("function_code", 0));
		}
		return codes;
	}
}
