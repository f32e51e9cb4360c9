/*
 * Holds the id and access token taken from the login server's JSON. parseJson is the only code
 * that sets them, so an instance built any other way returns null for both.
 */
package com.elravik.framework;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user that the game's login server answers with:
 * {"status":"ok","data":{"id":...,"access_token":...},"ext":...}
 */
public class QihooUserInfo {
	private String mId;
	private String mAccessToken;

	public static QihooUserInfo parseJson(String json) throws JSONException {
		// A missing data, id or access_token throws JSONException to the caller; status and ext
		// are never read.
		JSONObject data = new JSONObject(json).getJSONObject("data");
		QihooUserInfo info = new QihooUserInfo();
		info.mId = data.getString("id");
		info.mAccessToken = data.getString("access_token");
		return info;
	}

	public String getId() {
		return mId;
	}

	public String getAccessToken() {
		return mAccessToken;
	}
}
