/*
 * Robolectric tests of the main screen. They cover the four sources loaded from the provider with
 * the starred entry first, the refill on a raised news_version, where a tap on a source leads, the
 * order by clicks, the web page screen and its pane on large screens, and the restore and about
 * menu items. start waits until the loader has delivered all four rows, and position finds a row
 * by its name column because the order changes with clicks.
 */
package com.garlemex.newslibrary.ui;

import static com.garlemex.newslibrary.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlemex.newslibrary.R;
import com.garlemex.newslibrary.utils.DatabaseUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

	private NewsActivity start() {
		NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
		// Four rows are the three sources plus the starred entry.
		idleUntil(() -> list(activity).getAdapter().getCount() == 4);
		return activity;
	}

	private ListView list(NewsActivity activity) {
		return activity.newsListFragment.getListView();
	}

	private int position(NewsActivity activity, String name) {
		for(int i = 0; i < list(activity).getAdapter().getCount(); i++)
			if(column(list(activity), i, "name").equals(name)) return i;
		// The missing name becomes the message, so a source that was not loaded fails with it.
		throw new AssertionError(name);
	}

	@Test
	public void startFillsTheSourcesAndListsStarredFirst() {
		NewsActivity activity = start();
		View row = list(activity).getAdapter().getView(0, null, list(activity));
		assertEquals(app().getString(R.string.starred_name), ((TextView) row.findViewById(R.id.news_row_source)).getText().toString());
		assertEquals(app().getString(R.string.starred_description), ((TextView) row.findViewById(R.id.news_row_description)).getText().toString());
		// The starred row's icon comes from the drawable named in its icon column.
		assertEquals(R.drawable.icon_starred, shadowOf(((ImageView) row.findViewById(R.id.news_row_icon)).getDrawable()).getCreatedFromResId());
		// Both calls throw if the named source is missing, and that is the check.
		position(activity, "espn");
		position(activity, "nba");

		// a raised news_version refills the table: the clicks start again from zero
		ContentValues values = new ContentValues();
		values.put("num_click", 5);
		app().getContentResolver().update(DatabaseUtils.getNewsContentUri(app()), values, "name='espn'", null);
		// Setting the stored version to 0 makes the next start see a raised version and refill;
		// the stored value afterwards is 1.
		activity.getSharedPreferences(NewsActivity.PREFERENCES_KEY, 0).edit().putInt(NewsActivity.NEWS_VERSION_KEY, 0).commit();
		NewsActivity again = start();
		// A click count of 5 is back to 0 after the refill.
		assertEquals("0", column(list(again), position(again, "espn"), "num_click"));
		assertEquals(1, activity.getSharedPreferences(NewsActivity.PREFERENCES_KEY, 0).getInt(NewsActivity.NEWS_VERSION_KEY, 0));
	}

	@Test
	public void tapOnRssSourceOpensItsFeed() {
		NewsActivity activity = start();
		tap(list(activity), position(activity, "espn"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FeedRssActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("espn", intent.getStringExtra(FeedRssActivity.NAME));
		assertEquals("ESPN NBA", intent.getStringExtra(FeedRssActivity.TITLE));
		// The extras carry the source's name, title and feed URL.
		assertEquals("https://www.espn.com/espn/rss/nba/news", intent.getStringExtra(FeedRssActivity.URL));
	}

	@Test
	public void sourceTappedTwiceMovesAboveOneTappedOnceAndStarredStaysFirst() {
		NewsActivity activity = start();
		tap(list(activity), position(activity, "espn"));
		tap(list(activity), position(activity, "nba"));
		// Waits for the reload that stores the first click before looking the source up again,
		// since its position may have moved.
		idleUntil(() -> column(list(activity), position(activity, "nba"), "num_click").equals("1"));
		tap(list(activity), position(activity, "nba"));
		// Row 0 is the starred entry, and its count stays at Integer.MAX_VALUE.
		tap(list(activity), 0);
		// The final order is the starred entry, then the source tapped twice (2 clicks), then the
		// one tapped once (1 click).
		idleUntil(() -> position(activity, "nba") == 1);
		assertEquals(DatabaseUtils.STARRED, column(list(activity), 0, "name"));
		assertEquals(2, position(activity, "espn"));
		assertEquals(String.valueOf(Integer.MAX_VALUE), column(list(activity), 0, "num_click"));
	}

	@Test
	public void tapOnWebPageSourceOpensWebViewActivity() {
		NewsActivity activity = start();
		// This source is a web page, so the tap starts WebViewActivity rather than a feed screen.
		tap(list(activity), position(activity, "nba"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("NBA.com", web.getSupportActionBar().getTitle());
		assertHouseBanner(web);
		assertEquals("https://www.nba.com/news", shadowOf(web.mFragment.getWebView()).getLastLoadedUrl());

		// a turn keeps the page, and leaving the screen frees it on the main thread
		ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup().recreate();
		WebView page = controller.get().mFragment.getWebView();
		assertEquals("https://www.nba.com/news", shadowOf(page).getLastLoadedUrl());
		controller.pause().stop().destroy();
		// The page's destroy is checked only after the main looper has run posted work up to the
		// zoom controls timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getZoomControlsTimeout()));
		assertTrue(shadowOf(page).wasDestroyCalled());
	}

	@Test
	@Config(qualifiers = "large")
	public void onLargeScreenWebPageOpensInNewsInfoPane() {
		NewsActivity activity = start();
		tap(list(activity), position(activity, "nba"));
		// On a large screen the web page opens in the newsInfo pane as an ImprovedWebViewFragment.
		idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.newsInfo) != null);
		ImprovedWebViewFragment page = (ImprovedWebViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.newsInfo);
		assertEquals("https://www.nba.com/news", shadowOf(page.getWebView()).getLastLoadedUrl());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void restoreFromMenuAfterYesAndAboutDialog() {
		NewsActivity activity = start();
		// A row deleted through the provider leaves three in the list once the loader reloads.
		app().getContentResolver().delete(DatabaseUtils.getNewsContentUri(app()), "name='espn'", null);
		idleUntil(() -> list(activity).getAdapter().getCount() == 3);

		shadowOf(activity).clickMenuItem(R.id.restoreNewsList);
		// No keeps the list at three.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(3, DatabaseUtils.getNewsDBSize(app()));
		shadowOf(activity).clickMenuItem(R.id.restoreNewsList);
		// Yes refills the list to four.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> list(activity).getAdapter().getCount() == 4);

		shadowOf(activity).clickMenuItem(R.id.aboutButton);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The about dialog is showing with its own layout.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.about_dialog));
	}
}
