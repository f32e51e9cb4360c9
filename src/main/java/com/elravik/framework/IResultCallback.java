package com.elravik.framework;

/**
 * The host's listener: every result of a plug-in reaches it as (plug-in, code, message).
 */
public interface IResultCallback {
	public void onResult(Object plugin, int code, String msg);
}
