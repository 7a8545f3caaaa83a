/*
 * Picks the ad network from the use_amazon_ads boolean resource and passes the activity to that
 * network's helper.
 */
package com.garlemex.ads;

import android.app.Activity;

import com.garlemex.newslibrary.R;

public class AdHelper {
	
	public static void showAd(Activity activity) {
		if (activity.getResources().getBoolean(R.bool.use_amazon_ads)) {
			AmazonAdsHelper.showAd(activity);
		} else {
			AdMobHelper.showAd(activity);
		}
	}
}
