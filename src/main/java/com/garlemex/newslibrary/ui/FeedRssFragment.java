/*
 * Lists the rows of one feed from the content provider, newest first, through a CursorLoader, and
 * styles each row by its is_read column. Refreshing deletes rows older than a week, starts
 * RssService for the feed and binds to it; once connected, the fragment registers a Messenger so
 * the service can post MSG_DOWNLOAD_RESULT back. Results for other feed names are ignored, while
 * matching ones replace the loading spinner with a message and reach the OnDownloadListener. Row
 * taps are read back from the provider as RssNews and handed to the OnFeedSelectedListener;
 * setDataValue must come after the view exists and the listeners are set.
 */
package com.garlemex.newslibrary.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlemex.analytics.GoogleAnalyticsHelper;
import com.garlemex.newslibrary.R;
import com.garlemex.newslibrary.rss.RssNews;
import com.garlemex.newslibrary.service.RssService;
import com.garlemex.newslibrary.utils.Constants;
import com.garlemex.newslibrary.utils.DatabaseUtils;

public class FeedRssFragment extends ListFragment {
	private final String TAG = FeedRssFragment.class.getName();
	private SimpleCursorAdapter adapter;
	private String name, url;
	private ViewGroup root;
	
	private OnFeedSelectedListener feedSelectedListener = null;
	private OnDownloadListener downloadListener = null;
	
	private Messenger service = null;
    /**
     * Receives the service's replies on the thread that created the fragment; the service learns
     * this Messenger through replyTo at registration.
     */
    final Messenger messenger = new Messenger(new Handler() {
    	@Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case RssService.MSG_DOWNLOAD_RESULT: {
                	String tmpName = message.getData().getString(RssService.FEED_RSS_NAME);
                	int result = message.getData().getInt(RssService.DOWNLOAD_RESULT);
                	
                	Log.d(TAG, "Download completato: feed corrente=" + name + ", feed=" + tmpName + ", result=" + result);

                	// Results carrying another feed name are skipped. A negative result means
                	// failure and brings the error text, a toast and an analytics event; zero or
                	// above replaces the spinner with the no-news text.
                	if(tmpName.equals(name)) {
                		if(result < 0) {
                			replaceEmptyMessage(R.string.connection_error);
                			Toast.makeText(getActivity(), getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                			GoogleAnalyticsHelper.trackEvent(Constants.ANALYTICS_CATEGORY, "FeedRssFragment.onConnectionError", "Result == " + result);
                		} else {
                			replaceEmptyMessage(R.string.no_news_available);
                		}
                		
                		if(downloadListener != null) downloadListener.onDownloadCompleted(result);
                	}
                	
                    break;
                } default:
                    super.handleMessage(message);
                    break;
            }
        }
    });
    
	private boolean isBound = false;
    /**
     * onServiceConnected sets service and registers this client; onServiceDisconnected clears
     * service so doUnbindService does not try to unregister through a lost channel.
     */
    private ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            service = new Messenger(binder);
            Log.d(TAG, "Attached");

            try {
                // register this client with the service
                Message message = Message.obtain(null, RssService.MSG_REGISTER_CLIENT);
                message.replyTo = messenger;
                service.send(message);
            } catch (RemoteException e) {
            	GoogleAnalyticsHelper.trackEvent(Constants.ANALYTICS_CATEGORY, "FeedRssFragment.onServiceConnected", "RemoteException: " + e.getMessage());
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            service = null;
            Log.d(TAG, "Disconnected");
            GoogleAnalyticsHelper.trackEvent(Constants.ANALYTICS_CATEGORY, "FeedRssFragment.onServiceDisconnected", "");
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// is_read is bound three times, to the title, the description and the row layout, so the
		// binder below can restyle each one. For the title and description views the text columns
		// set the text first, and the is_read pass only changes style because the binder returns
		// true for it.
		String[] uiBindFrom = { "title", "description", "is_read", "is_read", "is_read" };
		int[] uiBindTo = { R.id.feedRss_row_title, R.id.feedRss_row_description, R.id.feedRss_row_title, R.id.feedRss_row_description, R.id.feedRss_row_layout };
		adapter = new SimpleCursorAdapter(getActivity().getApplicationContext(), R.layout.feed_rss_item, null, uiBindFrom, uiBindTo, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		// Description HTML is flattened to plain text. An is_read above 0 counts as read and gives
		// the read colours; unread titles are bold. The title column returns false, so the adapter
		// sets that text itself.
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				boolean handled = true;
				
				if(cursor.getColumnName(columnIndex).equals("description")) {
					TextView tv = (TextView) view;
					tv.setText(Html.fromHtml(cursor.getString(columnIndex)).toString());
				} else if(cursor.getColumnName(columnIndex).equals("is_read")) {
					boolean isRead = cursor.getInt(columnIndex) > 0;
					
					if(view.getId() == R.id.feedRss_row_title) {
						TextView myView = (TextView) view;
						if(!isRead) {
							myView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.NORMAL);
							myView.setTextColor(getResources().getColor(R.color.rss_item_title));
						} else {
							myView.setTypeface(Typeface.DEFAULT);
							myView.setTextColor(getResources().getColor(R.color.rss_item_title_read));
						}
					} else if(view.getId() == R.id.feedRss_row_description) {
						TextView myView = (TextView) view;
						
						if(isRead) myView.setTextColor(getResources().getColor(R.color.rss_item_description_read));
						else myView.setTextColor(getResources().getColor(R.color.rss_item_description));
					} else {
						if(isRead) view.setBackgroundColor(getResources().getColor(R.color.rss_item_background_read));
						else view.setBackgroundColor(getResources().getColor(R.color.rss_item_background));
					}
				} else {
					handled = false;
				}
				
				return handled;
			}
		});
		
		setListAdapter(adapter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Guarded because unbindService throws for a connection that is not registered; a failure
		// is only logged and reported.
		try {
			doUnbindService();
		} catch (Exception e) {
			Log.e(TAG, "Failed to unbind from the service", e);
			GoogleAnalyticsHelper.trackEvent(Constants.ANALYTICS_CATEGORY, "FeedRssFragment.onDestroy", "Exception: " + e.getMessage());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's own root parameters are not applied and
		// match-parent parameters are set by hand.
		root = (ViewGroup) inflater.inflate(R.layout.fragment_list_with_spinner_and_message, null);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		return root;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Log.d(TAG, "id = " + id);
		Log.d(TAG, Uri.withAppendedPath(DatabaseUtils.getFeedRssContentUri(getActivity(), name), String.valueOf(id)).toString());

		// Reads the single row by appending the row id to the feed URI. The RssNews is built from
		// column positions 0 to 9, so it depends on the provider's column order, and the last two
		// columns count as true only when equal to 1. No row means no callback, and the listener
		// must be set before any tap.
		Cursor cursor = getActivity().getContentResolver().query(Uri.withAppendedPath(DatabaseUtils.getFeedRssContentUri(getActivity(), name), String.valueOf(id)), null, null, null, null);

		if(cursor.moveToFirst()) {
			RssNews news = new RssNews(
					cursor.getInt(0), cursor.getString(1),
					cursor.getString(2), cursor.getLong(3),
					cursor.getString(4), cursor.getString(5),
					cursor.getString(6), cursor.getString(7),
					cursor.getInt(8) == 1, cursor.getInt(9) == 1
			);

			feedSelectedListener.onFeedSelected(news, position);
		}

		cursor.close();
	}

	public void setOnFeedSelectedListener(OnFeedSelectedListener listener) {
		feedSelectedListener = listener;
	}
	
	public void setOnDownloadCompletedListener(OnDownloadListener listener) {
		downloadListener = listener;
	}

	/**
	 * Needs the list view to exist already, since getListView is called directly.
	 */
	public void setSelectable(boolean isSelectable) {
		if(isSelectable) 
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		else 
			getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
	}
	
	/**
	 * Starts a download for the feed, then attaches a loader whose id comes from
	 * getDummyHash(name); initLoader returns an existing loader with that id rather than building
	 * another one.
	 */
	public void setDataValue(String name, String url) {
		this.name = name;
		this.url = url;
		
		refreshData();		
		getLoaderManager().initLoader(getDummyHash(name), null, new LoaderManager.LoaderCallbacks<Cursor>() {
			@Override
			public Loader<Cursor> onCreateLoader(int id, Bundle args) {
				String[] projection = { "_id", "title", "description", "is_read" };
				// Only the columns the row layout uses are projected, sorted by date descending;
				// onListItemClick reads the full row separately.
				return new CursorLoader(getActivity(), DatabaseUtils.getFeedRssContentUri(getActivity(), FeedRssFragment.this.name), projection, null, null, "date DESC");
			}

			@Override
			public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
				adapter.swapCursor(cursor);
			}

			@Override
			public void onLoaderReset(Loader<Cursor> loader) {
				adapter.swapCursor(null);
			}
		});
	}
	 
	/**
	 * The starred list has no remote source, so no download starts and the spinner is replaced by
	 * the no-starred text. For other feeds, rows older than now minus DateUtils.WEEK_IN_MILLIS are
	 * deleted before RssService is started with the feed's name and URL, then bound so its result
	 * comes back here.
	 */
	public void refreshData() {
		if(name.equals(DatabaseUtils.STARRED)) {
			replaceEmptyMessage(R.string.no_starred_items);
		} else {
			// drop news older than one week
			DatabaseUtils.deleteOldValue(getActivity(), name, System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS);

			Intent intent = new Intent(getActivity().getApplicationContext(), RssService.class);
			intent.putExtra(RssService.FEED_RSS_NAME, name);
			intent.putExtra(RssService.FEED_RSS_URL, url);
			getActivity().startService(intent);
			
			doBindService();
			if(downloadListener != null) downloadListener.onDownloadStarted();
		}
	}
	
	private void doBindService() {
        getActivity().bindService(new Intent(getActivity().getApplicationContext(), RssService.class), connection, Context.BIND_AUTO_CREATE);
        isBound = true;
        
        Log.d(TAG, "Binding");
    }
    
    /**
     * The unregister message is sent only if the connection was established (service non-null); a
     * failed send is ignored because the binding is dropped right after either way.
     */
    private void doUnbindService() {
        if(isBound) {
            // If we have received the service, and hence registered with it, then now is the time to unregister.
            if (service != null) {
                try {
                    Message message = Message.obtain(null, RssService.MSG_UNREGISTER_CLIENT);
                    message.replyTo = messenger;
                    service.send(message);
                } catch (RemoteException e) {}
            }
            
            getActivity().unbindService(connection);
            isBound = false;
            
            Log.d(TAG, "Unbinding");
        }
    }

	/**
	 * Loader id is the sum of the name's char codes, for example "ab" gives 97 + 98 = 195. Names
	 * with the same characters in any order, such as "ab" and "ba", get the same id.
	 */
	private int getDummyHash(String value) {
		int result = 0;

		for(Character c : value.toCharArray()) result += c;
		return result;
	}
	
	/**
	 * Hides the progress bar of the empty-state layout and shows the given string centred in its
	 * place; root must already be inflated.
	 */
	private void replaceEmptyMessage(int messageId) {
		root.findViewById(R.id.empty_layout_progress_bar_layout).setVisibility(View.GONE);
		((TextView) root.findViewById(R.id.empty_layout_message)).setText(messageId);
		((TextView) root.findViewById(R.id.empty_layout_message)).setGravity(Gravity.CENTER);
	}
	
	public interface OnFeedSelectedListener { public void onFeedSelected(RssNews news, int currentIndex); }
	public interface OnDownloadListener { public void onDownloadStarted(); public void onDownloadCompleted(int result); }
}
