/*
 * Shows one RSS item (title, date and HTML description) and offers actions to toggle its star flag
 * and to share it. Both onCreateView and setRssNews call updateView, which does nothing until the
 * view and the item both exist, so the host may call them in either order. The star toggle changes
 * the item in memory and then writes it to its row through the content resolver. A tap on the
 * title area sends the item's link to an optional listener.
 */
package com.garlemex.newslibrary.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlemex.newslibrary.R;
import com.garlemex.newslibrary.rss.RssNews;
import com.garlemex.newslibrary.utils.DatabaseUtils;

public class FeedRssInfoFragment extends Fragment {
	public FeedRssInfoFragment() {
	}

	/**
	 * When this is null, taps on the title are ignored.
	 */
	OnUrlSelectedListener mUrlListener = null;
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.feed_rss_info,
				container, false);
		updateView();
		return view;
	}

	/**
	 * getCurrentNewsId, performPref and performShare dereference this, so setRssNews must have
	 * been called before any of them.
	 */
	private RssNews currentNews;

	public void setRssNews(RssNews rssNews) {
		currentNews = rssNews;
		updateView();
	}

	/**
	 * 
	 * @return current news id.
	 */
	public int getCurrentNewsId() {
		return currentNews.getId();
	}

	/**
	 * Change the star preference.
	 * 
	 * @return True if the new preference is starred, false otherwise.
	 */
	public boolean performPref() {
		// The flag is flipped in memory first so that the ContentValues built below carry the new
		// state.
		currentNews.setIsStarred(!currentNews.getIsStarred());

		// Addresses exactly one row by appending the item's id string to the feed's content URI;
		// selection and its arguments are null, so no other row is touched.
		getActivity()
				.getContentResolver()
				.update(Uri.withAppendedPath(
						DatabaseUtils.getFeedRssContentUri(getActivity(),
								currentNews.getNewsName()),
						currentNews.getIdString()),
						DatabaseUtils.rssNews2ContentValues(currentNews), null,
						null);

		if (currentNews.getIsStarred()) {
			Toast.makeText(getActivity(), getString(R.string.news_starred),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), getString(R.string.news_unstarred),
					Toast.LENGTH_SHORT).show();
		}
		// Returns the toggled value: an item that was unstarred comes back true.
		return currentNews.getIsStarred();
	}

	public void performShare() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// The title is sent as both the title and the subject extras, and the description as the
		// body text.
		shareIntent.putExtra(Intent.EXTRA_TITLE, currentNews.getTitle());
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, currentNews.getTitle());
		shareIntent
				.putExtra(Intent.EXTRA_TEXT, currentNews.getDescription());

		// The chooser asks the user to pick a target app every time, under the share_title
		// caption.
		getActivity().startActivity(
				Intent.createChooser(shareIntent,
						this.getString(R.string.share_title)));
	}

	private void updateView() {
		// Covers both call orders: setRssNews before the view is inflated, or onCreateView before
		// any item is set.
		if (currentNews == null || view == null)
			return;

		TextView title = ((TextView) view
				.findViewById(R.id.feedRss_info_title));
		title.setText(currentNews.getTitle());

		TextView date = ((TextView) view.findViewById(R.id.feedRss_info_date));
		date.setText(currentNews.getDate());

		WebView description = ((WebView) view
				.findViewById(R.id.feedRss_info_description));
		// The description is rendered as HTML; a null encoding means the string is not base64.
		description.loadData(currentNews.getDescription(),
				"text/html; charset=UTF-8", null);

		// The listener is set again on every update and reads currentNews only when clicked, so it
		// always sends the link of the item shown at that moment.
		view.findViewById(R.id.feedRss_info_title_layout)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mUrlListener != null)
							mUrlListener.OnUrlSelected(currentNews.getLink());
					}
				});
	}

	public interface OnUrlSelectedListener {
		public void OnUrlSelected(String url);
	}

	/**
	 * Set a callback listener.
	 */
	public void setOnUrlSelectedListener(OnUrlSelectedListener listener) {
		mUrlListener = listener;
	}
}
