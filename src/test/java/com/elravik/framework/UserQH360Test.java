/*
 * Tests the user plug-in against Matrix and a local login server. It checks the order and values
 * of the reports the host listener records, and the function_code of each screen that starts. The
 * helpers init and login leave reports 1 and 2 in place, so each test counts its own reports from
 * there. assertLoginFailures and assertUserScreen run the same scenario for several entry points.
 */
package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoopay.insdk.matrix.Matrix;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UserQH360Test extends HostTestBase {
	private UserQH360 user;

	private void init() throws Exception {
		user = new UserQH360(activity);
		// For the user plug-in, successful init is expected to report 0, while the payment plug-in
		// reports 5.
		assertResult(1, user, 0, null);
	}

	private void login() throws Exception {
		init();
		user.login();
		// The message is the login server's ext, "channel " plus the posted channel, so the
		// plug-in is expected to send 360.
		assertResult(2, user, 2, "channel 360");
		// Clears the login screen so that later screens() calls see only their own screens.
		screens();
	}

	@Test
	public void initReportsZero() throws Exception {
		init();
		assertTrue(QH360Wrapper.SDKInited());
	}

	@Test
	public void loginGivesServerUser() throws Exception {
		login();
		assertTrue(user.isLogined());
		// The login server builds the id as user- plus the posted code; for example, code1 gives
		// user-code1.
		assertEquals("user-" + QH360Wrapper.getAuthCode(), user.getUserID());
	}

	@Test
	public void loginBeforeInitOrWhenLoggedIn() throws Exception {
		user = new UserQH360(activity);
		// Login before init is expected to report 1 and then init's 0. Once logged in, a second
		// login is expected to report 4.
		user.login();
		assertResult(1, user, 1, "inited fialed!");
		assertResult(2, user, 0, null);
		user.login();
		assertResult(3, user, 2, "channel 360");
		user.login();
		assertResult(4, user, 4, null);
	}

	/** A null answer from the SDK gives 6, the server's refusal 5 "", an unreachable server 3. */
	private void assertLoginFailures(int functionCode, Runnable call) throws Exception {
		// setAnswer affects only the next call with this code, so the two later attempts get a
		// normal login code from Matrix.
		Matrix.setAnswer(functionCode, null);
		call.run();
		assertResult(2, user, 6, null);
		devInfo.put("uApiSecret", "wrong");
		call.run();
		assertResult(3, user, 5, "");
		// The secret is restored so that the last failure comes only from the stopped server.
		devInfo.put("uApiSecret", "secret");
		loginServer.stop();
		call.run();
		assertResult(4, user, 3, null);
		assertFalse(user.isLogined());
		// Each of the three attempts still opens its screen, even though none of them logs in.
		assertEquals(Arrays.asList(functionCode, functionCode, functionCode), screens());
	}

	@Test
	public void loginFailures() throws Exception {
		init();
		assertLoginFailures(1, new Runnable() {
			public void run() {
				user.login();
			}
		});
	}

	@Test
	public void accountSwitchLogsInAgain() throws Exception {
		login();
		String id = user.getUserID();
		user.accountSwitch();
		// Switching is expected to report like a login and open screen 14. The id changes because
		// Matrix hands out a new code each time.
		assertResult(3, user, 2, "channel 360");
		assertEquals(Collections.singletonList(14), screens());
		assertFalse(id.equals(user.getUserID()));
	}

	@Test
	public void accountSwitchFailures() throws Exception {
		init();
		assertLoginFailures(14, new Runnable() {
			public void run() {
				user.accountSwitch();
			}
		});
	}

	@Test
	public void exitOnWhichTwoOnly() throws Exception {
		init();
		// which 1 is expected to do nothing; only Matrix's default which 2 reports 12 and ends the
		// SDK.
		Matrix.setAnswer(9, "{\"which\":1,\"label\":\"continue\"}");
		user.exit();
		assertEquals(Collections.singletonList(9), screens());
		// Only init's report so far.
		assertEquals(1, results.size());
		assertTrue(Matrix.isInited());
		user.exit();
		assertResult(2, user, 12, "exit");
		assertFalse(Matrix.isInited());
	}

	/** Logged out, the call starts a login instead; logged in, it opens its screen and reports the SDK's data. */
	private void assertUserScreen(int functionCode, int code, Runnable call) throws Exception {
		init();
		call.run();
		// While logged out, the first call only logs in and reports 2; the second call gives the
		// screen's own report.
		assertResult(2, user, 2, "channel 360");
		call.run();
		// Matrix echoes the qihoo_user_id extra for codes 10 and 11, so this checks that the
		// plug-in passes the current user's id.
		assertResult(3, user, code, "{\"error_code\":0,\"data\":{\"qihoo_user_id\":\"" + user.getUserID() + "\"}}");
		assertEquals(Arrays.asList(1, functionCode), screens());
	}

	@Test
	public void antiAddictionQuery() throws Exception {
		// Anti-addiction is expected to open screen 11 and report 13; real-name registration below
		// opens 10 and reports 14.
		assertUserScreen(11, 13, new Runnable() {
			public void run() {
				user.antiAddictionQuery();
			}
		});
	}

	@Test
	public void realNameRegister() throws Exception {
		assertUserScreen(10, 14, new Runnable() {
			public void run() {
				user.realNameRegister();
			}
		});
	}

	@Test
	public void forumAndToolBarOpenTheirScreens() throws Exception {
		init();
		user.enterPlatform();
		user.showToolBar(0);
		assertEquals(Arrays.asList(8, 20), screens());
		// Neither call is expected to report anything beyond init.
		assertEquals(1, results.size());
	}

	@Test
	public void destroyEndsTheSdk() throws Exception {
		init();
		user.destroy();
		assertFalse(Matrix.isInited());
	}

	@Test
	public void supportedFunctions() throws Exception {
		user = new UserQH360(activity);
		for (String name : Arrays.asList("enterPlatform", "showToolBar", "destroy", "accountSwitch", "exit",
				"antiAddictionQuery", "realNameRegister")) {
			assertTrue(name, user.isSupportFunction(name));
		}
		assertFalse(user.isSupportFunction("login"));
	}

	@Test
	public void pluginInfo() throws Exception {
		user = new UserQH360(activity);
		assertEquals("2.0.4", user.getPluginVersion());
		assertEquals("1.0.2", user.getSDKVersion());
		assertEquals("000023", user.getPluginId());
		user.setDebugMode(true);
		// Once debug mode is on, LogD is expected to write to the UserQH360 tag.
		UserQH360.LogD("debug");
		assertEquals("debug", ShadowLog.getLogsForTag("UserQH360").get(0).msg);
	}
}
