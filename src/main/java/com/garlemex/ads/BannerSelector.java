package com.garlemex.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlemex.analytics.GoogleAnalyticsHelper;
import com.garlemex.newslibrary.R;

public class BannerSelector {

	private static final String TAG = "BannerSelector";


	/**
	 * Substitute an image on the adview
	 * 
	 * @param adView
	 * @return true if banner was successfuly set up, false otherwise
	 */
	public static final boolean drawBanner(View adView) {
		final Context context = adView.getContext();
		Resources resources = context.getResources();
		final String[] banners = resources.getStringArray(R.array.banners);

		// An empty banners array means nothing to show; the caller then hides the view.
		if (banners.length <= 0) {
			return false;
		}

		// Gets random banner image
		int imageID = (int) (Math.random() * banners.length);

		Log.d(TAG, "Double == " + imageID);

		final String current = banners[imageID];

		Log.d(TAG, "image == banner_" + current);

		Log.d(TAG, "image id == " + resources.getIdentifier("banner_" + current, "drawable", context.getPackageName()));

		TextView text = (TextView) adView.findViewById(R.id.banner_text);
		// Each banner name needs a string resource named the same and a drawable named "banner_"
		// plus the name; getIdentifier returns 0 when one is missing, and the lookup then throws.
		text.setText(resources.getString(resources.getIdentifier(current, "string", context.getPackageName())));

		ImageView image = ((ImageView)adView.findViewById(R.id.banner_image));
		image.setImageDrawable(resources.getDrawable(resources.getIdentifier("banner_" + current, "drawable", context.getPackageName())));

		// Sets banner selected click listener
		adView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Tracks advertised applications
				GoogleAnalyticsHelper.trackEvent(Constants.ANALYTICS_CATEGORY, "BannerSelector.onClick", current);

				// The banner name is also the suffix of the advertised package, after
				// "com.garlemex.".
				String marketUrl = "market://details?id=com.garlemex." + current;

				// Sets up market application intent
				Intent launchAppDetailIntent = new Intent(Intent.ACTION_VIEW);

				launchAppDetailIntent.setData(Uri.parse(marketUrl));

				try {
					context.startActivity(launchAppDetailIntent);
				}
				// En cas que el usuari no tingui Android Market, obre el navegador
				catch (ActivityNotFoundException anfe) {
					Log.d(TAG, "Android market not installed!");

					GoogleAnalyticsHelper.trackEvent(Constants.ANALYTICS_CATEGORY, "BannerSelector.onClick", 
							"Android market not installed!");

					// Same intent retried with a web URL so a browser can handle it.
					launchAppDetailIntent.setData(Uri.parse("https://market.android.com/details?id=com.garlemex." + current));

					try {
						context.startActivity(launchAppDetailIntent);
					} catch (ActivityNotFoundException anf) {
						Log.d(TAG, "Browser not installed!");
					}
				}
			}
		});

		GoogleAnalyticsHelper.trackEvent(Constants.ANALYTICS_CATEGORY, "BannerSelector.getBanner", current);
		return true;
	}
}
