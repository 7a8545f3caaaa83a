/*
 * Sends analytics events through EasyTracker and defaults the value to 1. Any exception from the
 * tracker is logged and caught, so tracking never stops the caller's code.
 */
package com.garlemex.analytics;

import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;

public class GoogleAnalyticsHelper {
	
	public static void trackEvent(String category, String action, String label) {
	    trackEvent(category, action, label, 1);
	}
	
	public static void trackEvent(String category, String action, String label, long value) {
		try {
			EasyTracker.getTracker().sendEvent(category, action, label, value);
		} catch (Exception e) {
			Log.e(GoogleAnalyticsHelper.class.getName(), "trackPageView function", e);
		}
	}
}
