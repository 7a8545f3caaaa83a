/*
 * Robolectric tests of the ad slot at the top of the main screen: what the house banner shows,
 * where a click on it leads, and what the slot holds after the ad helper runs. Each test builds a
 * fresh NewsActivity and reads the slot as the first child of linear_layout.
 */
package com.garlemex.ads;

import static com.garlemex.newslibrary.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.garlemex.newslibrary.R;
import com.garlemex.newslibrary.ui.NewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * The two addresses the banner may start: MARKET first, and WEB when no activity can handle
	 * MARKET.
	 */
	private static final String MARKET = "market://details?id=com.garlemex.soccernews";
	private static final String WEB = "https://market.android.com/details?id=com.garlemex.soccernews";

	private NewsActivity start() {
		return Robolectric.buildActivity(NewsActivity.class).setup().get();
	}

	private View banner(NewsActivity activity) {
		return ((ViewGroup) activity.findViewById(R.id.linear_layout)).getChildAt(0);
	}

	@Test
	public void houseBannerTakesTheSlotAndOpensItsAppInTheMarket() {
		NewsActivity activity = start();
		assertEquals(app().getString(R.string.soccernews), ((TextView) banner(activity).findViewById(R.id.banner_text)).getText());
		assertEquals(R.drawable.banner_soccernews, shadowOf(((android.widget.ImageView) banner(activity).findViewById(R.id.banner_image)).getDrawable()).getCreatedFromResId());

		// Without resolve checking, the started intent is recorded as it is, so the banner's first
		// choice, MARKET, is what comes out.
		banner(activity).performClick();
		assertEquals(MARKET, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void withoutMarketAppTheBannerOpensTheWebPage() {
		NewsActivity activity = start();
		// With checking on, starting an intent that no activity resolves fails. Only the WEB
		// intent, given a browser just below, can start, and the assertion shows the banner falls
		// back to it.
		shadowOf(activity.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), browser);

		banner(activity).performClick();
		assertEquals(WEB, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void amazonFallsBackToAdMob() {
		NewsActivity activity = start();
		ViewGroup slot = (ViewGroup) activity.findViewById(R.id.linear_layout);
		// The count before showAd, which adds three views to the slot.
		int children = slot.getChildCount();
		AmazonAdsHelper.showAd(activity);

		// the Amazon layout stays empty; the AdMob fallback puts its banner above it
		assertEquals(children + 3, slot.getChildCount());
		assertNotNull(slot.getChildAt(0).findViewById(R.id.banner_text));
		AdLayout amazon = (AdLayout) slot.getChildAt(2);
		// The AdLayout stays in the slot but holds no ad view.
		assertEquals(0, amazon.getChildCount());
	}
}
