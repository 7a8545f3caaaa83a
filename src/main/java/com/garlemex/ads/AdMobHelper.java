/*
 * Builds an AdMob banner sized for the device's screen class, adds it as the first child of the
 * activity's linear_layout and requests an ad. If the request fails, AdMobListener puts a locally
 * drawn banner at the same index 0 instead.
 */
package com.garlemex.ads;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garlemex.newslibrary.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

class AdMobHelper {
	
	public static void showAd(Activity activity) {
		AdSize adSize = null;

		// The screen integer resource is expected to hold one of the screen values in Constants; any
		// other value falls back to the phone banner.
		switch (activity.getResources().getInteger(R.integer.screen)) {
        case Constants.PHONE: 
        	adSize = AdSize.BANNER;
        	Log.d("", "phone banner");
            break;
        case Constants.TABLET_PORTRAIT: 
        	adSize = AdSize.IAB_BANNER;
        	Log.d("", "tablet portrait");
            break;
        case Constants.TABLET_LANDSCAPE: 
        	adSize = AdSize.IAB_LEADERBOARD;
        	Log.d("", "tablet landscape");
            break;
        default: 
        	adSize = AdSize.BANNER;
        	Log.d("", "phone banner");
		}

		// The size chosen above fixes the banner's dimensions, and the ad unit id comes from the
		// ad_unit_id string resource.
		AdView adView = new AdView(activity, adSize, activity.getResources().getString(R.string.ad_unit_id));

		adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Gravity: center horizontally
		adView.setGravity(Gravity.CENTER_HORIZONTAL);

		// The activity's layout must contain a LinearLayout with id linear_layout, or this cast or
		// the addView below fails.
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.linear_layout);

		layout.addView(adView, 0);

		AdRequest adRequest = new AdRequest();

		// Requests made from the emulator are marked as test requests.
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);

		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);  

		// The network provider's last cached fix is sent as targeting, and it can be null when no
		// fix is cached.
		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);   

		adRequest.setLocation(location);

		adView.setAdListener(new AdMobListener(activity, (ViewGroup) activity.findViewById(R.id.linear_layout), 0));

		adView.loadAd(adRequest);
	}
}
