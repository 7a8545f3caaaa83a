/*
 * Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads): no ad server is reached from here.
 */
package com.amazon.device.ads;

public class AdRegistration {
	static String appKey;

	public static void setAppKey(String key) {
		appKey = key;
	}
}
