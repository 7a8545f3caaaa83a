/*
 * Shows the rows of the news content provider as a list sorted by num_click descending, and
 * records a click on a tapped row before passing it on. onCreate builds the adapter with no
 * cursor, and onActivityCreated starts the loader whose cursor is swapped into that adapter each
 * time the query finishes. A tap turns the adapter's current row into a News. It writes the raised
 * click count back through the content resolver under the row's id, then calls the listener if one
 * is set. The adapter must exist before the loader delivers, which the fragment order of onCreate
 * before onActivityCreated ensures.
 */
package com.garlemex.newslibrary.ui;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.garlemex.newslibrary.R;
import com.garlemex.newslibrary.utils.DatabaseUtils;

/**
 * List of the news sources read from the content provider, the most clicked first. A tap counts
 * one more click for the source and hands it to the listener.
 */
public class NewsListFragment extends ListFragment {
	/**
	 * Starts with a null cursor and shows rows only once onLoadFinished swaps the loader's cursor
	 * in; onListItemClick also reads the tapped row from it.
	 */
	private SimpleCursorAdapter adapter;

	/**
	 * While null, a tap still stores the click but nothing is opened.
	 */
	private OnNewsSelectedListener newsSelectedListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The two arrays pair by index: the icon column goes to the image view, and source and
		// description go to the two text views of the news_item layout.
		String[] uiBindFrom = { "icon", "source", "description" };
		int[] uiBindTo = { R.id.news_row_icon, R.id.news_row_source, R.id.news_row_description };
		adapter = new SimpleCursorAdapter(getActivity().getApplicationContext(), R.layout.news_item, null, uiBindFrom, uiBindTo, 0);
		// Returning true for the icon view marks it as handled; returning false for the other
		// views leaves the adapter's default binding, which sets their text from the column.
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				if(view.getId() == R.id.news_row_icon) {
					// The icon column holds the name of a drawable
					((ImageView) view).setImageResource(getResources().getIdentifier(cursor.getString(columnIndex), "drawable", getActivity().getPackageName()));
					return true;
				}
				return false;
			}
		});

		setListAdapter(adapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Loader id 0 lets the loader manager hand back the same loader after a recreation instead
		// of building a new one.
		getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
			// The null projection returns every column, which News needs: it reads name, url,
			// folder, type and num_click, not just the three columns on screen.
			@Override
			public Loader<Cursor> onCreateLoader(int id, Bundle args) {
				// The starred entry has the highest click count, so it always comes first.
				return new CursorLoader(getActivity(), DatabaseUtils.getNewsContentUri(getActivity()), null, null, null, "num_click DESC");
			}

			@Override
			public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
				// swapCursor does not close the cursor it replaces, because the loader owns and
				// closes its cursors.
				adapter.swapCursor(cursor);
			}

			@Override
			public void onLoaderReset(Loader<Cursor> loader) {
				// Drops the cursor before the loader closes it, so the list never reads a closed
				// cursor.
				adapter.swapCursor(null);
			}
		});
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// getItem moves the adapter's cursor to this position and returns it, so News reads
		// exactly the tapped row.
		News news = new News((Cursor) adapter.getItem(position));

		// Integer.MAX_VALUE (the starred entry) is not raised, so it cannot wrap to the bottom.
		if(news.click < Integer.MAX_VALUE) news.click++;

		// The id is appended to the news URI so only that row is updated, and every field of News
		// is written back, not just the count; a source at 3 clicks is stored with 4.
		getActivity().getContentResolver().update(Uri.withAppendedPath(DatabaseUtils.getNewsContentUri(getActivity()), String.valueOf(id)), DatabaseUtils.news2ContentValues(news), null, null);

		if(newsSelectedListener != null) newsSelectedListener.onFeedSelected(news);
	}

	/**
	 * Keeps a single listener: a later call replaces it, and null turns it off.
	 */
	public void setOnNewsSelectedListener(OnNewsSelectedListener listener) {
		newsSelectedListener = listener;
	}

	/**
	 * One row of the news table.
	 */
	public static class News {
		private String name, source, description, url, icon, folder, type;
		private int click;

		/**
		 * Reads the row the cursor is on at the time, so the cursor must hold all eight named
		 * columns.
		 */
		News(Cursor cursor) {
			name = cursor.getString(cursor.getColumnIndex("name"));
			source = cursor.getString(cursor.getColumnIndex("source"));
			description = cursor.getString(cursor.getColumnIndex("description"));
			url = cursor.getString(cursor.getColumnIndex("url"));
			icon = cursor.getString(cursor.getColumnIndex("icon"));
			folder = cursor.getString(cursor.getColumnIndex("folder"));
			type = cursor.getString(cursor.getColumnIndex("type"));
			click = cursor.getInt(cursor.getColumnIndex("num_click"));
		}

		public String getName() { return name; }
		public String getSource() { return source; }
		public String getDescription() { return description; }
		public String getUrl() { return url; }
		public String getIcon() { return icon; }
		public String getFolder() { return folder; }
		public String getType() { return type; }
		public int getClick() { return click; }
	}

	/**
	 * Called on each tap, after the raised click count has been stored.
	 */
	public interface OnNewsSelectedListener { public void onFeedSelected(News news); }
}
