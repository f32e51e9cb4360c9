/*
 * Contract for a payment plug-in: start a purchase from a product table, and report the versions,
 * plug-in id and order id.
 */
package com.elravik.framework;

import java.util.Hashtable;

public interface InterfaceIAP {
	public void payForProduct(Hashtable<String, String> productInfo);

	public void setDebugMode(boolean debug);

	public String getSDKVersion();

	public String getPluginVersion();

	public String getPluginId();

	public String getOrderId();
}
