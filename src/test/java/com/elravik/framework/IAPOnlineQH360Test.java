/*
 * Tests the payment plug-in against Matrix and a local order server. Every report reaches the host
 * listener, so assertResult's index is that report's position in order. Each test first expects
 * init's report, then the reports for its own payment calls.
 */
package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qihoopay.insdk.matrix.Matrix;

import java.util.Hashtable;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IAPOnlineQH360Test extends HostTestBase {
	private IAPOnlineQH360 iap;

	private void init() throws Exception {
		iap = new IAPOnlineQH360(activity);
		// The first report of a new plug-in is expected to be 5 with no message, once Matrix's
		// init has run on the main looper.
		assertResult(1, iap, 5, null);
	}

	@Test
	public void initReportsFive() throws Exception {
		init();
		assertTrue(QH360Wrapper.SDKInited());
	}

	@Test
	public void payLogsInThenOpensThePayScreen() throws Exception {
		init();
		iap.payForProduct(product());
		// Paying while logged out is expected to log in first, so both a login screen and a pay
		// screen start.
		assertResult(2, iap, 1, "unpaid");
		assertTrue(QH360Wrapper.isLogined());
		// getNextStartedActivity returns the newest screen first, so pay (2) comes before the
		// earlier login (1) checked below.
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(2, pay.getIntExtra("function_code", 0));
		// Price 1.5 and count 2 make 3, which the expected amount shows as 300.
		assertEquals("300", pay.getStringExtra("amount"));
		// The order server answers with user_id-N, so this user's first order ends in -1.
		assertEquals(QH360Wrapper.getUser().getId() + "-1", iap.getOrderId());
		assertEquals(iap.getOrderId(), pay.getStringExtra("app_order_id"));
		assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("function_code", 0));
	}

	@Test
	public void payScreenErrorCodes() throws Exception {
		init();
		// Each row sets the next pay answer. Results follow init's report, so row i is checked as
		// report 2 + i.
		int[][] codes = { { 0, 0 }, { -1, 2 }, { -2, 4 } };
		for (int i = 0; i < codes.length; i++) {
			Matrix.setAnswer(2, "{\"error_code\":" + codes[i][0] + ",\"error_msg\":\"m\"}");
			iap.payForProduct(product());
			assertResult(2 + i, iap, codes[i][1], "m");
		}
	}

	@Test
	public void payBeforeInitOrWithoutProduct() throws Exception {
		iap = new IAPOnlineQH360(activity);
		// Paying before init is expected to report 6 at once; init's 5 comes only after the looper
		// runs.
		iap.payForProduct(product());
		assertResult(1, iap, 6, "inited fialed!");
		assertResult(2, iap, 5, null);
		iap.payForProduct(null);
		assertResult(3, iap, 1, "product is null");
		Hashtable<String, String> info = product();
		// A product without Server_Id is expected to give 4 rather than open the pay screen.
		info.remove("Server_Id");
		iap.payForProduct(info);
		assertResult(4, iap, 4, "something is null");
	}

	@Test
	public void orderServerFailures() throws Exception {
		init();
		// A server with a different key answers status fail, which is expected as 1 with no
		// message. Once that server is stopped, the connection fails and 3 is expected.
		GameServer other = GameServer.startOrderServer("other", "secret");
		devInfo.put("payOrderServer", other.getUrl());
		iap.payForProduct(product());
		assertResult(2, iap, 1, null);
		other.stop();
		iap.payForProduct(product());
		assertResult(3, iap, 3, null);
	}

	@Test
	public void pluginInfo() throws Exception {
		iap = new IAPOnlineQH360(activity);
		assertEquals("0.2.0", iap.getPluginVersion());
		assertEquals("1.0.2", iap.getSDKVersion());
		assertEquals("000023", iap.getPluginId());
		iap.setDebugMode(true);
		assertResult(1, iap, 5, null);
		// With debug mode on, init's report is logged under the plug-in's own tag.
		assertEquals("IAPOnlineQH360 result : 5 msg : null", ShadowLog.getLogsForTag("IAPOnlineQH360").get(0).msg);
	}
}
