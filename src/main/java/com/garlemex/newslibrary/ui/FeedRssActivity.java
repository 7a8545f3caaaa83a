/*
 * Shows the news list of one feed and, on layouts flagged as two-pane, the chosen item's detail
 * beside it; on single-pane layouts a tap opens FeedRssInfoActivity instead. The list fragment
 * reports row taps to onFeedSelected and download start and end to updateRefreshState, which swaps
 * a progress view into the refresh menu item. currentNews and currentIndex hold the selection;
 * they are saved to the bundle and replayed through onFeedSelected when the activity is recreated.
 * The options menu is rebuilt on every invalidateOptionsMenu, and getMenuId picks its resource
 * from the starred-list flag, the detail pane and the current item's star.
 */
package com.garlemex.newslibrary.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.garlemex.ads.AdHelper;
import com.garlemex.analytics.GoogleAnalyticsHelper;
import com.garlemex.newslibrary.R;
import com.garlemex.newslibrary.rss.RssNews;
import com.garlemex.newslibrary.utils.Constants;
import com.garlemex.newslibrary.utils.DatabaseUtils;
import com.google.analytics.tracking.android.EasyTracker;

public class FeedRssActivity extends SherlockFragmentActivity {
	public static final String TITLE = "FEED_RSS_TITLE";
	public static final String NAME = "FEED_RSS_NAME";
	public static final String URL = "FEED_RSS_URL";
	private final static String CURRENT_NEWS = "current_news";
	private final static String CURRENT_INDEX = "current_index";
	
	/**
	 * True when R.bool.has_two_panes is set for the current configuration; it decides between
	 * showing the detail in place and launching FeedRssInfoActivity.
	 */
	boolean isDualPane = false;
	boolean isRefreshing;
	/**
	 * True when this activity lists the starred collection rather than a downloaded feed; here it
	 * only affects which menu resource is inflated.
	 */
	boolean isStar = false;
	
	FeedRssFragment feedRssFragment = null;
	FeedRssInfoFragment feedRssInfoFragment = null;

	String feedName = null;
	RssNews currentNews = null;
	/**
	 * Position of the selected row, -1 while nothing is selected; restoreInstanceState treats -1
	 * as no selection.
	 */
	int currentIndex = -1;
	int lastNewsId = -1;
	/**
	 * Refresh item of the menu currently inflated; null until the menu is first created, and
	 * fetched again on every onPrepareOptionsMenu because clearing the menu drops the old item.
	 */
	MenuItem refreshItem = null;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.feed_rss_layout);
		
		isRefreshing = false;
		isDualPane = getResources().getBoolean(R.bool.has_two_panes);
		
		feedName = getIntent().getStringExtra(FeedRssActivity.NAME);
		// The launching intent must carry NAME: feedName is dereferenced here and is the key for
		// every database and service call below.
		isStar = feedName.equals(DatabaseUtils.STARRED);
		
		feedRssFragment = (FeedRssFragment) getSupportFragmentManager().findFragmentById(R.id.feedRss);
		feedRssFragment.setOnFeedSelectedListener(new FeedRssFragment.OnFeedSelectedListener() {
			@Override
			public void onFeedSelected(RssNews news, int currentIndex) {
				FeedRssActivity.this.onFeedSelected(news, currentIndex);
			}
		});
		
		// Registered before setDataValue, because setDataValue starts the first download and calls
		// onDownloadStarted at once; registered later, the spinner would miss that first start.
		feedRssFragment.setOnDownloadCompletedListener(new FeedRssFragment.OnDownloadListener() {
			@Override
			public void onDownloadStarted() {
				isRefreshing = true;
				updateRefreshState();
			}
			
			@Override
			public void onDownloadCompleted(int result) {
				isRefreshing = false;
				updateRefreshState();
			}
		});

		feedRssFragment.setDataValue(feedName, getIntent().getStringExtra(FeedRssActivity.URL));
		// Single-choice mode keeps the chosen row highlighted, which is only wanted when the
		// detail is shown next to the list.
		feedRssFragment.setSelectable(isDualPane);

		if(currentIndex >= 0 && isDualPane) 
			feedRssFragment.setSelection(currentIndex);

		// Must run after setDataValue and setSelectable: in two-pane mode it reselects the saved
		// row and rebuilds the detail pane through onFeedSelected.
		restoreInstanceState(savedInstanceState);

		ActionBar actionbar = getSupportActionBar();
		actionbar.setTitle(getIntent().getStringExtra(TITLE));
		actionbar.setDisplayHomeAsUpEnabled(true);
		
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
		inflater.inflate(getMenuId(), menu);

		refreshItem = menu.findItem(R.id.refresh);
		updateRefreshState();

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		// Cleared and re-inflated on each preparation so the star item follows currentNews;
		// invalidateOptionsMenu after a star toggle or a new selection leads back here.
		menu.clear();
		inflater.inflate(getMenuId(), menu);

		refreshItem = menu.findItem(R.id.refresh);
		updateRefreshState();
		
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		if(item.getItemId() == R.id.clearList) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			
	        alertbox.setMessage(getString(R.string.accept_clear_list));
	        alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	// Deletes every row of this feed through the content provider; the No button
	            	// does nothing.
	            	getContentResolver().delete(DatabaseUtils.getFeedRssContentUri(getApplicationContext(), feedName), null,null);
	            }
	        });
	        alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) { }
	        });

	        alertbox.show();
		} else if(item.getItemId() == R.id.refresh) {
			feedRssFragment.refreshData();
		} else if(item.getItemId() == R.id.star) {
			// Only acts while a detail pane exists; performPref returns the new starred flag,
			// which is copied into currentNews so getMenuId picks the matching menu.
			if(feedRssInfoFragment != null) 
				currentNews.setIsStarred(feedRssInfoFragment.performPref());
			
			invalidateOptionsMenu();
		} else if(item.getItemId() == R.id.share) {
			if(feedRssInfoFragment != null)
				feedRssInfoFragment.performShare();
		} else if(item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// The selection was already restored in onCreate; only the view states are left.
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(CURRENT_NEWS, currentNews);
		outState.putInt(CURRENT_INDEX, currentIndex);
		
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Chooses among six menu resources: the one-pane variant whenever there is no detail fragment
	 * or no current news, otherwise a starred or unstarred two-pane variant. Example: a normal
	 * feed with the detail showing and a starred item gives rss_menu_twopanes_starred; the same
	 * with isStar true gives rss_star_menu_twopanes_starred.
	 */
	private int getMenuId() {
		return isStar ? 
				feedRssInfoFragment == null ? 
					R.menu.rss_star_menu_onepane :
					currentNews == null ?
						R.menu.rss_star_menu_onepane :
						currentNews.getIsStarred() ? R.menu.rss_star_menu_twopanes_starred : R.menu.rss_star_menu_twopanes_unstarred :
				feedRssInfoFragment == null ? 
					R.menu.rss_menu_onepane : 
					currentNews == null ? 
						R.menu.rss_menu_onepane : 
						currentNews.getIsStarred() ? R.menu.rss_menu_twopanes_starred : R.menu.rss_menu_twopanes_unstarred;
	}
	
	@SuppressLint("NewApi")
	private void onFeedSelected(RssNews news, int currentIndex) {
		this.currentIndex = currentIndex;
		
		if(isDualPane) {
			// Marks the item being left as read, not the new one, so in two-pane mode an item
			// becomes read once another is chosen; items with an id of 0 or less are skipped.
			if(currentNews != null && currentNews.getId() > 0) {
				currentNews.setIsRead(true);
				DatabaseUtils.markItemRead(FeedRssActivity.this, feedName, currentNews.getIdString());
			}
			
			currentNews = news;
			
			// Replace the detail pane only when a different news is selected
			if(feedRssInfoFragment == null || feedRssInfoFragment.getCurrentNewsId() != news.getId()) {
				// On API 16 and above any background drawable of the detail container is removed
				// before the plain white fill and zero padding are applied.
				if(Build.VERSION.SDK_INT >= 16) 
					findViewById(R.id.feedRssInfo).setBackground(null);
					
				findViewById(R.id.feedRssInfo).setBackgroundColor(Color.WHITE);
				findViewById(R.id.feedRssInfo).setPadding(0, 0, 0, 0);
				
				// A new detail fragment is built only for a different item; reselecting the item
				// already shown keeps the current fragment and just refreshes the menu.
				feedRssInfoFragment = new FeedRssInfoFragment();
				feedRssInfoFragment.setRssNews(currentNews);
				// Links tapped in the detail open outside the app through an ACTION_VIEW intent,
				// after an analytics event.
				feedRssInfoFragment.setOnUrlSelectedListener(new FeedRssInfoFragment.OnUrlSelectedListener() {
					@Override
					public void OnUrlSelected(String url) {
						GoogleAnalyticsHelper.trackEvent(Constants.ANALYTICS_CATEGORY, "FeedRssInfoFragment.updateView", "Open news on browser");
						
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					}
				});
				
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.feedRssInfo, feedRssInfoFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();
			}
			
			invalidateOptionsMenu();
		} else { 
			// In single-pane mode the tapped item is marked read at once, in memory and in the
			// database, before the detail activity is started with it.
			currentNews = news;
			currentNews.setIsRead(true);
			DatabaseUtils.markItemRead(FeedRssActivity.this, feedName, currentNews.getIdString());
			
			startActivity(new Intent(this, FeedRssInfoActivity.class).putExtra(FeedRssInfoActivity.FEED_RSS, news));
		}
	}

	private void restoreInstanceState(Bundle savedInstanceState) {
		if(savedInstanceState != null) {
			// onSaveInstanceState always writes this key, so -1 here means nothing was selected.
			currentIndex = savedInstanceState.getInt(CURRENT_INDEX);
			
			if(currentIndex != -1) {
				currentNews = savedInstanceState.getParcelable(CURRENT_NEWS);
				
				// feedRssInfoFragment is still null in a new instance, so onFeedSelected replaces
				// the detail pane; because currentNews already equals the restored item, that item
				// is also marked read. In single-pane mode the item is kept but nothing is shown.
				if(isDualPane) {
					feedRssFragment.setSelection(currentIndex);
					onFeedSelected(currentNews, currentIndex);
					
					findViewById(R.id.feedRssInfo).setBackgroundColor(Color.WHITE);
				}
			} else
				currentNews = null;
		}
	}
	
	/**
	 * Shows an indeterminate progress view in place of the refresh icon while a download runs; it
	 * does nothing until the menu exists, which is why the menu callbacks call it again.
	 */
	private void updateRefreshState() {
		if(refreshItem != null) {
			if(isRefreshing) {
				refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			} else {
				refreshItem.setActionView(null);
			}
		}
	}
}
