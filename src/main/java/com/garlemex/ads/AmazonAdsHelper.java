/*
 * Registers the app key from the amazon_ad_id resource, adds a full-width Amazon ad view as the
 * first child of the activity's linear_layout, and loads it with default targeting.
 * AmazonAdListener switches to AdMob if loading fails.
 */
package com.garlemex.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.garlemex.newslibrary.R;

public class AmazonAdsHelper {

	public static void showAd(Activity activity) {
		AdRegistration.setAppKey(activity.getResources().getString(R.string.amazon_ad_id));
		AdLayout adView = new AdLayout(activity);

		LinearLayout ll = (LinearLayout) activity.findViewById(R.id.linear_layout);

		adView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ll.addView(adView, 0);

		adView.setListener(new AmazonAdListener(activity));

		AdTargetingOptions adOptions = new AdTargetingOptions();

		adView.loadAd(adOptions);
	}
}
