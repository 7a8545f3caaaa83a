/*
 * Main screen listing news sources. On creation it clears the news table when the stored content
 * version is older than the news_version resource, fills the table if it is empty, and connects
 * list selection to onFeedSelected. A selected "webPage" item opens in the side pane of a two-pane
 * layout, or in WebViewActivity otherwise; every other type opens FeedRssActivity. The menu shows
 * an about dialog, rebuilds the list after confirmation, or acts as Back for Up.
 */
package com.garlemex.newslibrary.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.garlemex.ads.AdHelper;
import com.garlemex.analytics.GoogleAnalyticsHelper;
import com.garlemex.newslibrary.R;
import com.garlemex.newslibrary.utils.Constants;
import com.garlemex.newslibrary.utils.DatabaseUtils;
import com.google.analytics.tracking.android.EasyTracker;

@SuppressLint("NewApi")
public class NewsActivity extends SherlockFragmentActivity {
	/**
	 * Optional intent extra; when present it sets the action bar title and turns on Up.
	 */
	public static String TITLE_KEY = "com.garlemex.newslibrary.ui.NewsActivity.TitleKey";
	public static String PREFERENCES_KEY = "com.garlemex.newslibrary.ui.NewsActivity.PreferencesKey";
	/**
	 * Holds the news_version value the table was last filled with; it reads as 0 before the first
	 * fill.
	 */
	public static String NEWS_VERSION_KEY = "com.garlemex.newslibrary.ui.NewsActivity.NewsVersionKey";

	NewsListFragment newsListFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_layout);

		String title = getIntent().getStringExtra(TITLE_KEY);

		if (title != null) {
			ActionBar actionBar = getSupportActionBar();
			actionBar.setTitle(title);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		SharedPreferences pref = getSharedPreferences(PREFERENCES_KEY,
				MODE_PRIVATE);

		// Example: stored 0 on first run and resource 2 → the table is wiped, the size check below
		// then finds it empty, and populateDB writes 2.
		int currentNewsVersion = pref.getInt(NEWS_VERSION_KEY, 0);
		if (currentNewsVersion < getResources().getInteger(
				R.integer.news_version)) {
			getContentResolver().delete(
					DatabaseUtils.getNewsContentUri(getApplicationContext()),
					null, null);
		}

		// Also refills a table that was emptied any other way.
		if (DatabaseUtils.getNewsDBSize(this) <= 0) {
			populateDB();
		}

		// The list fragment comes from the layout and is dereferenced at once, so the layout must
		// declare newsList.
		newsListFragment = ((NewsListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.newsList));

		newsListFragment
				.setOnNewsSelectedListener(new NewsListFragment.OnNewsSelectedListener() {
					public void onFeedSelected(NewsListFragment.News news) {
						NewsActivity.this.onFeedSelected(news);
					}
				});

		// If newsInfo already holds a fragment, for example after recreation, its container gets
		// the same white, unpadded styling that onFeedSelected applies.
		if (getResources().getBoolean(R.bool.has_two_panes)) {
			Fragment f = getSupportFragmentManager().findFragmentById(
					R.id.newsInfo);

			if (f != null) {
				Log.d(getClass().getName(), "web fragment != null");
				// setBackground exists only from API level 16; the color is set on every version
				// either way.
				if (Build.VERSION.SDK_INT >= 16) {
					findViewById(R.id.newsInfo).setBackground(null);
				}
				findViewById(R.id.newsInfo).setBackgroundColor(Color.WHITE);
				findViewById(R.id.newsInfo).setPadding(0, 0, 0, 0);
			}
		}

		AdHelper.showAd(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.news_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean state = false;
		if (item.getItemId() == R.id.aboutButton) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// about_dialog is looked up in this activity's view tree and used as the inflation
			// parent.
			View layout = inflater.inflate(R.layout.about,
					(ViewGroup) findViewById(R.id.about_dialog));

			AlertDialog.Builder builder = new AlertDialog.Builder(
					NewsActivity.this);
			builder.setView(layout);

			AlertDialog alertDialog = builder.create();
			alertDialog.setTitle(R.string.app_name);
			alertDialog.setIcon(R.drawable.garlemex);
			alertDialog.show();
			state = true;
		} else if (item.getItemId() == R.id.restoreNewsList) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setMessage(getString(R.string.accept_restore_db));
			alertbox.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							getContentResolver().delete(
									DatabaseUtils
											.getNewsContentUri(getApplicationContext()),
									null, null);
							populateDB();
						}
					});
			alertbox.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						// Does nothing; the dialog simply closes.
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alertbox.show();
			state = true;
		} else if (item.getItemId() == android.R.id.home) {
			// Up behaves exactly like Back.
			onBackPressed();
			state = true;
		} else {
			state = super.onOptionsItemSelected(item);
		}

		return state;
	}

	@SuppressLint("NewApi")
	private void onFeedSelected(NewsListFragment.News news) {
		GoogleAnalyticsHelper.trackEvent(Constants.ANALYTICS_CATEGORY, "onFeedSelected",
				news.getName());

		Intent intent;
		Log.d("", news.getType());
		// Exact string match; any other type, null aside, is treated as an RSS feed.
		if (news.getType().equals("webPage")) {
			if (getResources().getBoolean(R.bool.has_two_panes)) {
				if (Build.VERSION.SDK_INT >= 16) {
					findViewById(R.id.newsInfo).setBackground(null);
				}
				findViewById(R.id.newsInfo).setBackgroundColor(Color.WHITE);
				findViewById(R.id.newsInfo).setPadding(0, 0, 0, 0);

				Bundle newInstanceData = new Bundle();
				newInstanceData.putString(ImprovedWebViewFragment.URL_KEY,
						news.getUrl());
				// Retention is off here because each selection replaces this fragment with a new
				// one.
				newInstanceData.putBoolean(
						ImprovedWebViewFragment.RETAINSTATE_KEY, false);
				Fragment rssInfo = Fragment.instantiate(this,
						ImprovedWebViewFragment.class.getName(),
						newInstanceData);
				// Execute a transaction, replacing any existing fragment
				// with this one inside the frame.
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				// replace removes whatever fragment the container held before.
				ft.replace(R.id.newsInfo, rssInfo);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();
			} else {
				intent = new Intent(NewsActivity.this, WebViewActivity.class);
				intent.putExtra(WebViewActivity.TITLE, news.getSource());
				intent.putExtra(WebViewActivity.URL, news.getUrl());
				startActivity(intent);
			}
		} else {
			intent = new Intent(NewsActivity.this, FeedRssActivity.class);
			intent.putExtra(FeedRssActivity.NAME, news.getName());
			intent.putExtra(FeedRssActivity.TITLE, news.getSource());
			intent.putExtra(FeedRssActivity.URL, news.getUrl());
			startActivity(intent);
		}

	}

	/**
	 * The version is written only after populateNewsDB returns; commit() writes synchronously, so
	 * the next onCreate compares against the new value.
	 */
	private void populateDB() {
		DatabaseUtils.populateNewsDB(this);

		SharedPreferences pref = getSharedPreferences(PREFERENCES_KEY,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(NEWS_VERSION_KEY,
				getResources().getInteger(R.integer.news_version));
		editor.commit();
	}
}
