/*
 * Shows one RssNews, passed as a Parcelable under FEED_RSS, on single-pane layouts, and finishes
 * at once on a two-pane layout, where FeedRssActivity shows the detail beside the list. The news
 * goes to the FeedRssInfoFragment declared in the layout, and links open outside the app through
 * ACTION_VIEW. The menu is re-inflated after each star toggle so it shows the starred or unstarred
 * set.
 */
package com.garlemex.newslibrary.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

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
import com.google.analytics.tracking.android.EasyTracker;

public class FeedRssInfoActivity extends SherlockFragmentActivity {
	public static final String FEED_RSS = "FEED_RSS";
	FeedRssInfoFragment feedRssInfoFragment;
	private RssNews currentNews;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getResources().getBoolean(R.bool.has_two_panes)) {
			finish();
		} else {
			setContentView(R.layout.feed_rss_info_layout);

			// The extra must be present: its title fills the action bar and its starred flag picks
			// the menu in getMenuId.
			currentNews = getIntent().getParcelableExtra(FEED_RSS);
			
			feedRssInfoFragment = (FeedRssInfoFragment) getSupportFragmentManager().findFragmentById(R.id.feedRssInfo);
			feedRssInfoFragment.setRssNews(currentNews);
			feedRssInfoFragment.setOnUrlSelectedListener(new FeedRssInfoFragment.OnUrlSelectedListener() {
				@Override
				public void OnUrlSelected(String url) {
					GoogleAnalyticsHelper.trackEvent(Constants.ANALYTICS_CATEGORY, "FeedRssInfoFragment.updateView", "Open news on browser");
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
			});

			ActionBar actionBar = getSupportActionBar();
			actionBar.setTitle(currentNews.getTitle());
			actionBar.setDisplayHomeAsUpEnabled(true);
			
			AdHelper.showAd(this);
		}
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
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		menu.clear();
		// Cleared and re-inflated each time so the menu follows currentNews after
		// invalidateOptionsMenu.
		inflater.inflate(getMenuId(), menu);
		
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		if(item.getItemId() == R.id.share) {
			feedRssInfoFragment.performShare();
		} else if(item.getItemId() == R.id.star) {
			// performPref returns the new starred state; copying it into currentNews and
			// invalidating the menu makes onPrepareOptionsMenu inflate the other resource.
			currentNews.setIsStarred(feedRssInfoFragment.performPref());
			invalidateOptionsMenu();
		} else if(item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}
	
	/**
	 * Starred news gives rss_info_menu_starred, any other gives rss_info_menu_unstarred;
	 * currentNews must not be null here.
	 */
	private int getMenuId() {
		return currentNews.getIsStarred() ? R.menu.rss_info_menu_starred : R.menu.rss_info_menu_unstarred;
	}
}
