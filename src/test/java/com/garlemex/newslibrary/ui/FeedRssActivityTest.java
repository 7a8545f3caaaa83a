/*
 * Robolectric tests of a feed's screen: downloading a feed through RssService into the content
 * provider, listing it newest first, reading, starring and sharing an item, refreshing and
 * clearing the list, and the two-pane layout on large screens. Before each test the service is
 * bound so its downloads run to the end on the calling thread, and a three-item feed is written to
 * a local file. open builds the screen from the same extras NewsActivity sends and then runs the
 * download it started; the starred screen starts none. Checks read the provider through rows and
 * count, or the list through its adapter once idleUntil has let the loader deliver.
 */
package com.garlemex.newslibrary.ui;

import static com.garlemex.newslibrary.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garlemex.newslibrary.R;
import com.garlemex.newslibrary.rss.RssNews;
import com.garlemex.newslibrary.service.RssService;
import com.garlemex.newslibrary.utils.DatabaseUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedRssActivityTest {
	/**
	 * Bound in serveFeed; runStartedService runs each download through it.
	 */
	private ServiceController<RssService> service;
	private String feedUrl;
	/**
	 * The time the feed was written; item dates are whole hours before it.
	 */
	private long written;

	@Before
	public void serveFeed() throws Exception {
		service = bindRssService();
		written = System.currentTimeMillis();
		// The items are written out of date order (3, 1 and 2 hours old), so the newest-first
		// order has to come from sorting, not from the file.
		feedUrl = feed("UTF-8", item("Old", written - 3 * HOUR), item("Newest", written - HOUR), item("Middle", written - 2 * HOUR));
	}

	/** Opens a source as NewsActivity does and runs the download that it asks for. */
	private ActivityController<FeedRssActivity> open(String name, String url) {
		Intent intent = new Intent(app(), FeedRssActivity.class).putExtra("FEED_RSS_NAME", name).putExtra("FEED_RSS_TITLE", "ESPN NBA").putExtra("FEED_RSS_URL", url);
		ActivityController<FeedRssActivity> controller = Robolectric.buildActivity(FeedRssActivity.class, intent).setup();
		// The starred screen only shows stored rows and asks for no download, so there is no
		// started service to run.
		if(!name.equals(DatabaseUtils.STARRED)) runStartedService(service);
		return controller;
	}

	private FeedRssActivity openEspn() {
		FeedRssActivity activity = open("espn", feedUrl).get();
		// Three rows mean the downloaded items have reached the list.
		idleUntil(() -> list(activity).getAdapter().getCount() == 3);
		return activity;
	}

	private ListView list(FeedRssActivity activity) {
		return activity.feedRssFragment.getListView();
	}

	private Cursor rows(String selection) {
		return app().getContentResolver().query(DatabaseUtils.getFeedRssContentUri(app(), "espn"), null, selection, null, "date DESC");
	}

	private int count(String selection) {
		Cursor rows = rows(selection);
		// The count is read before finally closes the cursor.
		try {
			return rows.getCount();
		} finally {
			rows.close();
		}
	}

	private int color(int id) {
		return app().getResources().getColor(id);
	}

	private String message(FeedRssActivity activity) {
		return ((TextView) activity.findViewById(R.id.empty_layout_message)).getText().toString();
	}

	private int starIcon(FeedRssActivity activity) {
		// Reads the star item from the menu the native action bar holds, as the drawable resource
		// its icon was created from.
		return shadowOf(menu(activity.getWindow().getDecorView()).findItem(R.id.star).getIcon()).getCreatedFromResId();
	}

	@Test
	public void downloadStoresTheFeedAndListsItNewestFirstUnread() {
		FeedRssActivity activity = openEspn();

		Cursor rows = rows(null);
		assertEquals(3, rows.getCount());
		rows.moveToFirst();
		assertEquals("Newest", rows.getString(rows.getColumnIndex("title")));
		// The feed escapes the HTML in the description, and the stored value has it unescaped.
		assertEquals("<p>About <b>Newest</b></p>", rows.getString(rows.getColumnIndex("description")));
		assertEquals("https://news.example/" + "Newest".hashCode(), rows.getString(rows.getColumnIndex("link")));
		assertEquals("NBA", rows.getString(rows.getColumnIndex("category")));
		assertEquals("espn", rows.getString(rows.getColumnIndex("news_name")));
		// Dates are compared in whole seconds because the feed's date format keeps no
		// milliseconds: written minus one hour, divided by 1000 on both sides.
		assertEquals((written - HOUR) / 1000, rows.getLong(rows.getColumnIndex("date")) / 1000);
		rows.close();

		assertEquals("Newest", column(list(activity), 0, "title"));
		assertEquals("Middle", column(list(activity), 1, "title"));
		assertEquals("Old", column(list(activity), 2, "title"));
		View row = list(activity).getAdapter().getView(0, null, list(activity));
		assertEquals(color(R.color.rss_item_title), ((TextView) row.findViewById(R.id.feedRss_row_title)).getCurrentTextColor());
		// The row shows the description's text without its tags: "About Newest" from the stored
		// HTML.
		assertEquals("About Newest", ((TextView) row.findViewById(R.id.feedRss_row_description)).getText().toString().trim());
		assertEquals(color(R.color.rss_item_background), ((ColorDrawable) row.getBackground()).getColor());
		// The empty view's message is set even while rows are present; here it is the no-news
		// text.
		assertEquals(app().getString(R.string.no_news_available), message(activity));
		// Once the download has ended, the refresh item has no action view.
		assertNull(activity.refreshItem.getActionView());
		assertHouseBanner(activity);
	}

	@Test
	public void badAddressReportsConnectionError() {
		// A file URL to a missing file makes the download fail.
		FeedRssActivity activity = open("espn", "file:/nowhere/feed.xml").get();
		assertEquals(app().getString(R.string.connection_error), message(activity));
		assertEquals(app().getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(null));
		assertFalse(activity.isRefreshing);

		// restarted by the system after its process was killed, the service gets no intent and stops
		RssService restarted = Robolectric.buildService(RssService.class).create().get();
		restarted.onStartCommand(null, 0, 1);
		assertTrue(shadowOf(restarted).isStoppedBySelf());
	}

	@Test
	public void tapOnItemMarksItReadAndOpensIt() {
		FeedRssActivity activity = openEspn();
		tap(list(activity), 1);
		// Index 1 is Middle in the newest-first order, and the database is marked read right away.
		assertEquals(1, count("title='Middle' AND is_read=1"));
		// The list shows the change only after the loader reloads.
		idleUntil(() -> column(list(activity), 1, "is_read").equals("1"));
		View row = list(activity).getAdapter().getView(1, null, list(activity));
		assertEquals(color(R.color.rss_item_title_read), ((TextView) row.findViewById(R.id.feedRss_row_title)).getCurrentTextColor());
		assertEquals(color(R.color.rss_item_background_read), ((ColorDrawable) row.getBackground()).getColor());

		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The started intent carries the tapped item as an RssNews parcelable, and the info screen
		// is built from that intent.
		RssNews news = intent.getParcelableExtra(FeedRssInfoActivity.FEED_RSS);
		FeedRssInfoActivity info = Robolectric.buildActivity(FeedRssInfoActivity.class, intent).setup().get();
		assertEquals("Middle", info.getSupportActionBar().getTitle());
		assertHouseBanner(info);
		assertEquals("Middle", ((TextView) info.findViewById(R.id.feedRss_info_title)).getText().toString());
		// The date line shows exactly the RssNews date string.
		assertEquals(news.getDate(), ((TextView) info.findViewById(R.id.feedRss_info_date)).getText().toString());
		// The description goes to the WebView as HTML, with its tags kept.
		assertEquals("<p>About <b>Middle</b></p>", shadowOf((android.webkit.WebView) info.findViewById(R.id.feedRss_info_description)).getLastLoadData().data);

		info.findViewById(R.id.feedRss_info_title_layout).performClick();
		Intent browser = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://news.example/" + "Middle".hashCode(), browser.getDataString());
	}

	@Test
	public void starAndShareFromItsScreenAndStarredListsIt() {
		FeedRssActivity activity = openEspn();
		tap(list(activity), 0);
		// the system hands the intent on through a Parcel
		Parcel parcel = Parcel.obtain();
		shadowOf(activity).getNextStartedActivity().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		FeedRssInfoActivity info = Robolectric.buildActivity(FeedRssInfoActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();

		// Starring from the item's screen also leaves the item read, as the query below checks.
		shadowOf(info).clickMenuItem(R.id.star);
		// The condition is always true, so this runs the main looper once and lets the posted work
		// finish.
		idleUntil(() -> true);
		assertEquals(1, count("title='Newest' AND is_starred=1 AND is_read=1"));
		assertEquals(app().getString(R.string.news_starred), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.star_on, shadowOf(menu(info.getWindow().getDecorView()).findItem(R.id.star).getIcon()).getCreatedFromResId());

		shadowOf(info).clickMenuItem(R.id.share);
		Intent chooser = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share intent sits inside a chooser; its subject is the title, and its text is the
		// stored HTML description.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("Newest", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("<p>About <b>Newest</b></p>", share.getStringExtra(Intent.EXTRA_TEXT));

		// The starred pseudo-feed, opened with an empty URL, lists starred rows of any feed.
		FeedRssActivity starred = open(DatabaseUtils.STARRED, "").get();
		idleUntil(() -> list(starred).getAdapter().getCount() == 1);
		assertEquals("Newest", column(list(starred), 0, "title"));
		assertNull(shadowOf(app()).getNextStartedService());
		// The starred screen has no refresh item at all, and its empty message differs.
		assertNull(starred.refreshItem);
		assertEquals(app().getString(R.string.no_starred_items), message(starred));

		shadowOf(info).clickMenuItem(R.id.star);
		idleUntil(() -> true);
		assertEquals(0, count("is_starred=1"));
		assertEquals(app().getString(R.string.news_unstarred), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.star_off, shadowOf(menu(info.getWindow().getDecorView()).findItem(R.id.star).getIcon()).getCreatedFromResId());
		// The starred list loses the row once its loader reloads after the unstar.
		idleUntil(() -> list(starred).getAdapter().getCount() == 0);
	}

	@Test
	public void refreshDropsOldNewsWithoutDoublesAndClearKeepsStarred() {
		FeedRssActivity activity = openEspn();
		// A row stored 8 days before now; the refresh below removes it.
		RssNews old = new RssNews(-1, "Last month", "", System.currentTimeMillis() - 8 * 24 * HOUR, "", "", "", null, false, false);
		app().getContentResolver().insert(DatabaseUtils.getFeedRssContentUri(app(), "espn"), DatabaseUtils.rssNews2ContentValues(old));
		assertEquals(4, count(null));

		shadowOf(activity).clickMenuItem(R.id.refresh);
		// While the download is pending, the refresh item shows an action view.
		assertNotNull(activity.refreshItem.getActionView());
		runStartedService(service);
		// Four rows become three: the old row is gone, and the three items downloaded again are
		// not doubled.
		assertEquals(3, count(null));
		assertEquals(0, count("title='Last month'"));
		assertNull(activity.refreshItem.getActionView());

		ContentValues starred = new ContentValues();
		starred.put("is_starred", 1);
		// Starred directly in the provider, so clearing must leave it.
		app().getContentResolver().update(DatabaseUtils.getFeedRssContentUri(app(), "espn"), starred, "title='Middle'", null);
		shadowOf(activity).clickMenuItem(R.id.clearList);
		// No on the confirm dialog leaves all three rows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(3, count(null));
		shadowOf(activity).clickMenuItem(R.id.clearList);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Yes clears every unstarred row, so only the starred Middle is left.
		idleUntil(() -> list(activity).getAdapter().getCount() == 1);
		assertEquals("Middle", column(list(activity), 0, "title"));
	}

	@Test
	public void onePaneMenuHasRefreshExceptForStarred() {
		Menu menu = menu(openEspn().getWindow().getDecorView());
		assertNotNull(menu.findItem(R.id.refresh));
		assertNotNull(menu.findItem(R.id.clearList));
		// On one pane the star item belongs to the item's own screen, not to the list's menu.
		assertNull(menu.findItem(R.id.star));

		menu = menu(open(DatabaseUtils.STARRED, "").get().getWindow().getDecorView());
		assertNull(menu.findItem(R.id.refresh));
		assertNotNull(menu.findItem(R.id.clearList));
	}

	@Test
	@Config(qualifiers = "large")
	public void onLargeScreenItemShowsInPaneAndMenuFollowsItsStar() {
		// The large qualifier gives the two-pane layout, where the item opens in a fragment beside
		// the list.
		FeedRssActivity activity = openEspn();
		tap(list(activity), 0);
		idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.feedRssInfo) != null);
		assertEquals("Newest", ((TextView) activity.findViewById(R.id.feedRss_info_title)).getText().toString());
		// In two panes no activity is started for the item.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(R.drawable.star_off, starIcon(activity));

		// The star in the list screen's menu acts on the item in the pane, and the icon follows
		// it.
		shadowOf(activity).clickMenuItem(R.id.star);
		idleUntil(() -> true);
		assertEquals(1, count("title='Newest' AND is_starred=1"));
		assertEquals(R.drawable.star_on, starIcon(activity));

		// the item shown before is marked read when another is selected
		tap(list(activity), 2);
		idleUntil(() -> ((TextView) activity.findViewById(R.id.feedRss_info_title)).getText().toString().equals("Old"));
		assertEquals(1, count("title='Newest' AND is_read=1"));
	}

	@Test
	@Config(qualifiers = "large")
	public void selectionIsKeptWhenTheScreenIsRecreated() {
		ActivityController<FeedRssActivity> controller = open("espn", feedUrl);
		idleUntil(() -> list(controller.get()).getAdapter().getCount() == 3);
		tap(list(controller.get()), 1);
		// Waits until the info pane has been shown for the tapped item.
		idleUntil(() -> controller.get().feedRssInfoFragment != null);

		// recreate destroys the activity and rebuilds it from its saved state.
		controller.recreate();
		idleUntil(() -> list(controller.get()).getAdapter().getCount() == 3);
		// The restored index is 1, and the pane shows the same item again.
		assertEquals(1, controller.get().currentIndex);
		assertEquals("Middle", ((TextView) controller.get().findViewById(R.id.feedRss_info_title)).getText().toString());
	}
}
