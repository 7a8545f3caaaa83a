/*
 * Stand-in for Google's AdMob SDK (com.google.ads): no ad server is reached from here, so the
 * request's test devices and location go nowhere.
 */
package com.google.ads;

import android.location.Location;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public enum ErrorCode {
		NETWORK_ERROR
	}

	public void addTestDevice(String device) {
	}

	public void setLocation(Location location) {
	}
}
