/*
 * Stand-in for Google's AdMob SDK (com.google.ads): no ad server is reached from here.
 */
package com.google.ads;

import android.location.Location;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public enum ErrorCode {
		NETWORK_ERROR
	}

	Set<String> testDevices = new HashSet<String>();
	Location location;

	public void addTestDevice(String device) {
		testDevices.add(device);
	}

	public void setLocation(Location location) {
		this.location = location;
	}
}
