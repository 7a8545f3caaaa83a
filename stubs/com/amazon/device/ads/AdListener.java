/*
 * Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads): no ad server is reached from here.
 */
package com.amazon.device.ads;

public interface AdListener {
	public void onAdCollapsed(AdLayout layout);

	public void onAdExpanded(AdLayout layout);

	public void onAdFailedToLoad(AdLayout layout, AdError error);

	public void onAdLoaded(AdLayout layout, AdProperties properties);
}
