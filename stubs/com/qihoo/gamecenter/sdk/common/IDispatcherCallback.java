/*
 * Stand-in for the 360 game-centre SDK (a sign-in and billing service, not rebuilt here):
 * the callback that its screens answer through.
 */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	public void onFinished(String data);
}
