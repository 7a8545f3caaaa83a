/*
 * Robolectric tests of the content provider behind the feed URIs. They cover which rows a delete
 * may remove, the STARRED pseudo-feed that spans all feeds, marking one feed read, duplicate
 * titles and refused URIs. Rows go in through insert, built from an RssNews in which only the
 * title and the starred flag vary.
 */
package com.garlemex.newslibrary.db;

import static com.garlemex.newslibrary.AppHost.app;
import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.garlemex.newslibrary.rss.RssNews;
import com.garlemex.newslibrary.utils.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseContentProviderTest {
	private final ContentResolver resolver = app().getContentResolver();

	private Uri feed(String name) {
		return DatabaseUtils.getFeedRssContentUri(app(), name);
	}

	/**
	 * Returns the new row's URI, or null when the provider refuses the row.
	 */
	private Uri insert(String feedName, String title, boolean starred) {
		RssNews news = new RssNews(-1, title, "", 0, "", "", "", null, starred, false);
		return resolver.insert(feed(feedName), DatabaseUtils.rssNews2ContentValues(news));
	}

	/**
	 * Titles are sorted and joined by spaces, so two rows read as "A B" and no rows as "".
	 */
	private String titles(Uri uri) {
		Cursor cursor = resolver.query(uri, new String[] { "title" }, null, null, "title");
		StringBuilder titles = new StringBuilder();
		while(cursor.moveToNext()) titles.append(cursor.getString(0)).append(' ');
		cursor.close();
		return titles.toString().trim();
	}

	@Test
	public void starredRowsAreKeptOutOfDeletesByNameOrId() {
		Uri kept = insert("espn", "Kept", true);
		Uri gone = insert("espn", "Gone", false);
		insert("cbssports", "Other", false);

		// A starred row survives a delete even by its own id, so 0 rows are counted.
		assertEquals(0, resolver.delete(kept, null, null));
		assertEquals(1, resolver.delete(gone, null, null));
		insert("espn", "Gone again", false);
		// Deleting by feed removes only the one unstarred row left in that feed; the starred row
		// and the other feed stay.
		assertEquals(1, resolver.delete(feed("espn"), null, null));
		assertEquals("Kept", titles(feed("espn")));
		assertEquals("Other", titles(feed("cbssports")));
	}

	@Test
	public void starredUriListsAndDeletesOnlyStarredRowsOfEveryFeed() {
		insert("espn", "A", true);
		insert("cbssports", "B", true);
		insert("espn", "C", false);

		assertEquals("A B", titles(feed(DatabaseUtils.STARRED)));
		// Deleting through STARRED removes the two starred rows of both feeds and leaves the
		// unstarred one.
		assertEquals(2, resolver.delete(feed(DatabaseUtils.STARRED), null, null));
		assertEquals("C", titles(feed("espn")));
	}

	@Test
	public void markingAFeedReadLeavesOtherFeedsUnread() {
		insert("espn", "A", false);
		insert("cbssports", "B", false);

		// The result counts the rows changed; each feed has one, so marking one feed leaves the
		// other unread.
		assertEquals(1, DatabaseUtils.markAllItemsRead(app(), "espn"));
		assertEquals(1, DatabaseUtils.markAllItemsRead(app(), "cbssports"));
	}

	@Test
	public void doubledTitleGivesNullAndNoSecondRow() {
		Uri first = insert("espn", "Same", false);
		assertEquals("Same", titles(first));
		// Titles are unique across feeds: the same title in another feed gives null and no row
		// there.
		assertNull(insert("cbssports", "Same", false));
		assertEquals("", titles(feed("cbssports")));
	}

	@Test
	public void unknownUrisAreRefused() {
		Uri unknown = Uri.parse("content://" + app().getPackageName() + "/unknown");
		try {
			// Each call must throw IllegalArgumentException, and fail() catches a call that
			// returns normally.
			resolver.query(unknown, null, null, null, null);
			fail();
		} catch (IllegalArgumentException e) {}
		try {
			resolver.delete(unknown, null, null);
			fail();
		} catch (IllegalArgumentException e) {}
		try {
			// An item URI takes no insert, and STARRED takes no update.
			resolver.insert(Uri.withAppendedPath(feed("espn"), "1"), new ContentValues());
			fail();
		} catch (IllegalArgumentException e) {}
		try {
			resolver.update(feed(DatabaseUtils.STARRED), new ContentValues(), null, null);
			fail();
		} catch (IllegalArgumentException e) {}
	}
}
