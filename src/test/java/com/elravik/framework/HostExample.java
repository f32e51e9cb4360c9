package com.elravik.framework;

import com.qihoopay.insdk.matrix.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part, as a game does it: HostTestBase starts the game's servers, builds the activity,
 * hands in the developer info and sets the listener; this prints each result and calls every job
 * once. Run it with the command in README.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample extends HostTestBase {
	@Override
	protected void record(Object plugin, int code, String msg) {
		System.out.println(plugin.getClass().getSimpleName() + " -> code " + code + ", message " + msg);
		super.record(plugin, code, msg);
	}

	@Test
	public void run() throws Exception {
		UserQH360 user = new UserQH360(activity);
		IAPOnlineQH360 iap = new IAPOnlineQH360(activity);
		user.setDebugMode(true);
		iap.setDebugMode(true);
		System.out.println("plug-ins " + user.getPluginVersion() + " and " + iap.getPluginVersion() + ", SDK "
				+ user.getSDKVersion() + ", id " + user.getPluginId());
		waitFor(2);

		System.out.println("login");
		user.login();
		waitFor(3);
		System.out.println("isLogined " + user.isLogined() + ", getUserID " + user.getUserID());
		System.out.println("isSupportFunction exit " + user.isSupportFunction("exit") + ", login "
				+ user.isSupportFunction("login"));

		System.out.println("antiAddictionQuery");
		user.antiAddictionQuery();
		waitFor(4);
		System.out.println("realNameRegister");
		user.realNameRegister();
		waitFor(5);
		System.out.println("accountSwitch");
		user.accountSwitch();
		waitFor(6);
		System.out.println("getUserID " + user.getUserID());

		screens();
		user.enterPlatform();
		user.showToolBar(0);
		System.out.println("enterPlatform and showToolBar open the screens with function_code " + screens());

		System.out.println("payForProduct");
		iap.payForProduct(product());
		waitFor(7);
		System.out.println("getOrderId " + iap.getOrderId());

		System.out.println("exit");
		user.exit();
		waitFor(8);
		System.out.println("destroy");
		user.destroy();
		System.out.println("SDK inited after destroy: " + Matrix.isInited());
	}
}
