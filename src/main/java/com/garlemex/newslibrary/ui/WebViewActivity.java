/*
 * Full-screen page view used in single-pane layouts. It reads the URL and TITLE extras, passes the
 * URL to the ImprovedWebViewFragment declared in its layout, shows the title in the action bar,
 * and treats Up as Back.
 */
package com.garlemex.newslibrary.ui;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.garlemex.ads.AdHelper;
import com.garlemex.newslibrary.R;
import com.google.analytics.tracking.android.EasyTracker;

public class WebViewActivity extends SherlockFragmentActivity {
	/**
	 * Extra keys that NewsActivity fills when starting this activity.
	 */
	public static final String TITLE = "TITLE_KEY";
	public static final String URL = "URL_KEY";

	ImprovedWebViewFragment mFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_layout);

		mFragment = ((ImprovedWebViewFragment) getSupportFragmentManager()
				.findFragmentById(R.id.webView));
		// Loads only if the fragment's view already exists; otherwise loadUrl logs a warning and
		// loads nothing.
		mFragment.loadUrl(getIntent().getStringExtra(URL));

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getIntent().getStringExtra(TITLE));
		actionBar.setDisplayHomeAsUpEnabled(true);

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
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean state = false;
		// Up goes back to the previous screen instead of starting a new one.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			state = true;
		} else {
			state = super.onOptionsItemSelected(item);
		}

		return state;
	}
}
