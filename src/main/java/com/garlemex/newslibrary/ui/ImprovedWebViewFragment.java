/*
 * Hosts a single WebView that can outlive a configuration change when instance retention is on.
 * onCreateView either reuses the retained WebView, detaching it from its old container, or builds
 * a new one and fills it from the saved bundle or from the URL argument. mIsWebViewAvailable marks
 * the span from view creation to onDestroyView, and loadUrl and getWebView rely on it. onDestroy
 * does not free the WebView at once; it posts destroy() to the main thread after the zoom-controls
 * timeout.
 */
package com.garlemex.newslibrary.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * ImprovedWebViewFragment keeps the current url even on orientation change
 * thanks to the usage of arguments and setRetainInstance(boolean).
 */
public class ImprovedWebViewFragment extends SherlockFragment {
	/**
	 * Argument key for the starting URL, read in onCreateView.
	 */
	public static String URL_KEY = "URL_KEY";
	/**
	 * Argument key for the retain flag; when it is absent the fragment retains itself.
	 */
	public static String RETAINSTATE_KEY = "RETAINSTATE_KEY";

	private WebView mWebView;
	/**
	 * True only between building the view and onDestroyView or destroyWebView; loadUrl and
	 * getWebView check it.
	 */
	private boolean mIsWebViewAvailable;
	private String mUrl = null;

	/**
	 * Called to instantiate the view. Creates and returns the WebView.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(getClass().getSimpleName(), "onCreateView: mWebView==null? "
				+ (mWebView == null) + ", savedInstanceState==null? "
				+ (savedInstanceState == null));

		// With retention on, the fragment instance and its mWebView field outlive activity
		// recreation, which is what lets the reuse branch below run.
		if (getArguments() != null
				&& getArguments().containsKey(RETAINSTATE_KEY))
			setRetainInstance(getArguments().getBoolean(RETAINSTATE_KEY));
		else
			setRetainInstance(true);

		// Reuse path: a View can have only one parent, so the kept WebView is removed from its
		// previous container before being returned to the new one.
		if (mWebView != null && savedInstanceState == null) {
			View oldParent = (View) mWebView.getParent();
			if (oldParent != null && oldParent != container) {
				((ViewGroup) oldParent).removeView(mWebView);
			}
			mIsWebViewAvailable = true;
		} else {
			// Build path: taken when no WebView exists yet or when a state bundle is present.
			if (getArguments() != null) {
				mUrl = getArguments().getString(URL_KEY);
			} else {
				Log.w(getClass().getSimpleName(), "Arguments are null!");
			}

			// A retained WebView that the saved state replaces is freed, or it keeps the old activity.
			if (mWebView != null)
				mWebView.destroy();
			mWebView = new WebView(getActivity());
			mWebView.getSettings().setSupportZoom(true);
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			mWebView.setScrollbarFadingEnabled(true);
			mWebView.getSettings().setLoadsImagesAutomatically(true);

			// Back steps through the page history while possible; returning false otherwise lets
			// the activity handle Back.
			mWebView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View view, int keyCode, KeyEvent event) {
					boolean handled = false;

					if (keyCode == KeyEvent.KEYCODE_BACK
							&& mWebView.canGoBack()) {
						mWebView.goBack();
						handled = true;
					}

					return handled;
				}
			});

			mWebView.requestFocus(View.FOCUS_DOWN);
			// Taking focus on touch down and up lets key events such as Back reach the key
			// listener; returning false leaves the touch for the WebView to process.
			mWebView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
					}
					return false;
				}
			});

			mWebView.setWebViewClient(new InnerWebViewClient());

			// Saved state wins over the URL argument, so the history is restored instead of
			// reloading the first page.
			if (savedInstanceState != null) {
				mWebView.restoreState(savedInstanceState);
				Log.d(getClass().getSimpleName(), "restoring from bundle");
			} else if (mUrl != null) {
				mWebView.loadUrl(mUrl);
				Log.d(getClass().getSimpleName(), "loading from url");
			}

			// Set even when nothing was loaded, so a later loadUrl still works.
			mIsWebViewAvailable = true;
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
		}
		return mWebView;
	}

	/**
	 * Works only after onCreateView; the URL is also stored in mUrl.
	 */
	public void loadUrl(String url) {
		if (mIsWebViewAvailable) {
			getWebView().loadUrl(mUrl = url);
		} else {
			Log.w(getClass().getSimpleName(),
					"WebView cannot be found. Check the view and fragment have been loaded.");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The WebView's own onPause and onResume are called only from HONEYCOMB upward; older
		// devices skip them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.onPause();
		}
	}

	@Override
	public void onResume() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.onResume();
		}
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Only the flag is cleared; the WebView object is kept so a retained instance can reuse
		// it.
		mIsWebViewAvailable = false;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		destroyWebView();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Writes into the same bundle that onCreateView later receives and hands to restoreState.
		if (mWebView != null) {
			mWebView.saveState(outState);
		}
		Log.d(getClass().getSimpleName(), "onSaveInstanceState");
	}

	/**
	 * Gets the WebView.
	 */
	public WebView getWebView() {
		// Returns null outside the availability window, so callers must check.
		return mIsWebViewAvailable ? mWebView : null;
	}

	/**
	 * Destroys the WebView after the zoom controls timeout has elapsed.
	 */
	private void destroyWebView() {

		mIsWebViewAvailable = false;

		// The delay is the zoom-controls timeout in milliseconds; the task runs on the main thread,
		// as a WebView must, and clears mWebView once it has been destroyed.
		long timeout = ViewConfiguration.getZoomControlsTimeout();
		Handler handler = new Handler(Looper.getMainLooper());
		Runnable task = new Runnable() {
			public void run() {
				if (mWebView != null) {
					mWebView.destroy();
					mWebView = null;
				}
			}
		};

		handler.postDelayed(task, timeout);
	}

	/*******************/
	/*** INNER CLASS ***/
	/*******************/

	private class InnerWebViewClient extends WebViewClient {
		/**
		 * Keeps link navigation inside this WebView, so those pages join the history that the Back
		 * handler walks.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Use this WebView to load the url.
			view.loadUrl(url);
			// Return true to indicate that this event has been consumed.
			return true;
		}
	}

}
