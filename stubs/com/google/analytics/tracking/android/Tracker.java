/*
 * Stand-in for Google Analytics v2 (com.google.analytics.tracking.android): it logs each event
 * and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	public void sendEvent(String category, String action, String label, Long value) {
		Log.d("Tracker", category + " / " + action + " / " + label + " / " + value);
	}
}
