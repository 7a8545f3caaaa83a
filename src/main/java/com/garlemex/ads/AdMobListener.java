/*
 * Handles AdMob load events for a banner that AdMobHelper created. When no ad arrives, it records
 * the error code in analytics and inserts a locally drawn banner into the stored view group at the
 * stored position. The other callbacks do nothing.
 */
package com.garlemex.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlemex.analytics.GoogleAnalyticsHelper;
import com.garlemex.newslibrary.R;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

public class AdMobListener implements AdListener {
	
	Context context;
	ViewGroup viewGroup;
	int position;
	
	AdMobListener(Context context, ViewGroup viewGroup, int position) {
		this.context = context;
		this.viewGroup = viewGroup;
		this.position = position;
	}
	
	public void onReceiveAd(Ad ad) {
	}

	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		GoogleAnalyticsHelper.trackEvent(Constants.ANALYTICS_CATEGORY, "AdMobListener.onFailedToReceiveAd", error.name());

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The banner is inflated without a parent, so it reaches the screen only if BannerSelector
		// finds a banner to draw.
		View adView = layoutInflater.inflate(R.layout.banner, null);

		if (BannerSelector.drawBanner(adView)) {
			viewGroup.addView(adView, position);
		} else {
			adView.setVisibility(View.GONE);
		}
	}

	public void onPresentScreen(Ad ad) {
	}

	public void onDismissScreen(Ad ad) {
	}

	public void onLeaveApplication(Ad ad) {
	}
}
