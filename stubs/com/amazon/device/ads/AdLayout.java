/*
 * Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads): there is no ad server here, so
 * every load tells the listener that no ad could be had and the layout stays empty.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout {
	AdListener listener;

	public AdLayout(Activity activity) {
		super(activity);
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdTargetingOptions options) {
		if (listener != null) {
			listener.onAdFailedToLoad(this, new AdError(AdError.ErrorCode.NETWORK_ERROR,
					"No ad server for app key " + AdRegistration.appKey));
		}
	}
}
