/*
 * Stores the host's developer info table by reference. The wrappers look up server URLs in it at
 * each call, so later puts into the same table are seen.
 */
package com.elravik.framework;

import java.util.Hashtable;

public class Wrapper {
	private static Hashtable<String, String> mDeveloperInfo = null;

	public static void setDeveloperInfo(Hashtable<String, String> info) {
		mDeveloperInfo = info;
	}

	public static Hashtable<String, String> getDeveloperInfo() {
		return mDeveloperInfo;
	}
}
