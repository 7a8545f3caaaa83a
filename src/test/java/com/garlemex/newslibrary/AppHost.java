package com.garlemex.newslibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlemex.newslibrary.service.RssService;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What the host does around the app in tests: loopers, the bound service and a feed served from
 * this machine.
 */
public class AppHost {
	public static final long HOUR = 3600000l;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds: loaders load on threads of their own. */
	public static void idleUntil(BooleanSupplier condition) {
		for(int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if(condition.getAsBoolean()) return;
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		throw new AssertionError("condition not met in time");
	}

	public static String column(ListView list, int position, String name) {
		Cursor row = (Cursor) list.getAdapter().getItem(position);
		return row.getString(row.getColumnIndex(name));
	}

	public static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/** The ad slot at the top of a screen holds the house banner. */
	public static void assertHouseBanner(Activity activity) {
		View slot = ((ViewGroup) activity.findViewById(R.id.linear_layout)).getChildAt(0);
		assertEquals(app().getString(R.string.soccernews), ((TextView) slot.findViewById(R.id.banner_text)).getText().toString());
	}

	/** The options menu as the native action bar holds it. */
	public static Menu menu(View view) {
		if(view instanceof ActionMenuView) return ((ActionMenuView) view).getMenu();
		for(int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Menu menu = menu(((ViewGroup) view).getChildAt(i));
			if(menu != null) return menu;
		}
		return null;
	}

	/** Makes RssService bindable, its downloads running to the end on the calling thread. */
	public static ServiceController<RssService> bindRssService() {
		ServiceController<RssService> service = Robolectric.buildService(RssService.class).create();
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), RssService.class), service.get().onBind(null));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return service;
	}

	/** Runs the download that a screen asked for and delivers its result. */
	public static void runStartedService(ServiceController<RssService> service) {
		Intent started = shadowOf(app()).getNextStartedService();
		// the host records the bind intents beside it
		shadowOf(app()).clearStartedServices();
		service.withIntent(started).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An RSS item of the given date. */
	public static String item(String title, long date) {
		SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		return "<item><title>" + title + "</title><link>https://news.example/" + title.hashCode() + "</link>"
				+ "<description>&lt;p&gt;About &lt;b&gt;" + title + "&lt;/b&gt;&lt;/p&gt;</description>"
				+ "<pubDate>" + rfc822.format(date) + "</pubDate>"
				+ "<category>NBA</category></item>";
	}

	/** Writes a feed to a file and gives its file: URL. */
	public static String feed(String encoding, String... items) throws Exception {
		File file = File.createTempFile("feed", ".xml");
		file.deleteOnExit();
		String xml = "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?><rss version=\"2.0\"><channel><title>Feed</title>"
				+ String.join("", items) + "</channel></rss>";
		Files.write(file.toPath(), xml.getBytes(Charset.forName(encoding)));
		return file.toURI().toString();
	}
}
