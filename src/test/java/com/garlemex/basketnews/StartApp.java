/*
 * Starts the app the way the launcher would, on Robolectric, and prints what its first screen
 * holds: the action bar title, each list row with source and description, and what sits in the ad
 * slot. It asserts nothing and fails only if a step throws or the list never fills.
 */
package com.garlemex.basketnews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.garlemex.newslibrary.AppHost;
import com.garlemex.newslibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the app through its launcher intent on Robolectric and prints the first
 * screen. Run alone with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launcher intent comes from the manifest, so the activity started is whichever one it
		// names, not a class fixed in the test.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		SherlockFragmentActivity activity = (SherlockFragmentActivity) Robolectric.buildActivity(main, launch).setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// A loader fills the list, so the rows exist only after the main looper has run its
		// result.
		AppHost.idleUntil(() -> list.getAdapter().getCount() > 0);

		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		for(int i = 0; i < list.getAdapter().getCount(); i++) {
			Cursor row = (Cursor) list.getAdapter().getItem(i);
			System.out.println("  " + row.getString(row.getColumnIndex("source")) + " - " + row.getString(row.getColumnIndex("description")));
		}
		ViewGroup slot = (ViewGroup) activity.findViewById(R.id.linear_layout);
		TextView banner = (TextView) slot.getChildAt(0).findViewById(R.id.banner_text);
		// When the slot's first child has no banner_text view it is not the house banner, and its
		// class name is printed instead.
		System.out.println("Ad slot: " + (banner == null ? slot.getChildAt(0).getClass().getName() : "house banner \"" + banner.getText() + "\""));
	}
}
