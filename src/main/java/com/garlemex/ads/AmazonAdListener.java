/*
 * Falls back from Amazon to AdMob. When an Amazon ad fails to load, it logs the error code to
 * analytics and to the log, then has AdMobHelper add an AdMob banner to the same activity.
 */
package com.garlemex.ads;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.garlemex.analytics.GoogleAnalyticsHelper;

public class AmazonAdListener implements AdListener {
	
	Activity context;
	
	public AmazonAdListener(Activity context) {
		this.context = context;
	}

	@Override
	public void onAdCollapsed(AdLayout adLayout) {

	}

	@Override
	public void onAdExpanded(AdLayout adLayout) {

	}

	@Override
	public void onAdFailedToLoad(AdLayout adLayout, AdError error) {
		GoogleAnalyticsHelper.trackEvent("News", "AmazonAdListener.onAdFailedToLoad", error.getCode().name());

		Log.d(AmazonAdListener.class.getSimpleName(), error.getMessage());
		
		// The failed Amazon view stays in the layout, and the AdMob view is inserted at index 0,
		// ahead of it.
		AdMobHelper.showAd(context);
	}

	@Override
	public void onAdLoaded(AdLayout adLayout, AdProperties adProperties) {

	}
}
