/*
 * Runs RSS downloads in the background and tells bound clients how each one ended. Each start
 * request carries a feed name and either a URL or a numeric raw resource id. onStartCommand
 * launches a FeedRssDownloaderTask, whose parser passes each item to MyParsingListener for
 * insertion under that feed's content URI. When the task finishes, the service stops itself for
 * that start id. Clients bind to get a Messenger, register their own with MSG_REGISTER_CLIENT, and
 * then receive MSG_DOWNLOAD_RESULT messages. The service's monitor guards the client list, because
 * the worker thread reads it while the main thread changes it.
 */
package com.garlemex.newslibrary.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.garlemex.newslibrary.rss.RssNews;
import com.garlemex.newslibrary.rss.SaxFeedParser;
import com.garlemex.newslibrary.utils.DatabaseUtils;

import java.io.InputStream;
import java.util.ArrayList;

public class RssService extends Service {
    /**
     * These are intent extra keys for a request. FEED_RSS_NAME also labels the result Bundle sent
     * to clients.
     */
    public static final String FEED_RSS_URL = "FEED_RSS_URL";
    public static final String FEED_RSS_NAME = "FEED_RSS_NAME";

    /**
     * Bundle key for the result code: 0 after a successful parse, -1 when the URL is missing or
     * anything failed.
     */
    public static final String DOWNLOAD_RESULT = "DOWNLOAD_RESULT";

    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_DOWNLOAD_RESULT = 3;

    private FeedRssDownloaderTask feedRssDownloader;

    private ArrayList<Messenger> mClients = new ArrayList<Messenger>();
    private final Messenger mMessenger = new Messenger(new IncomingHandler());

    public interface DownloaderListener {
        void onDownloadCompleted(Boolean result);
    }

    @Override
    public void onStart(Intent intent, final int startId) {
        synchronized (this) {
            Log.d("RssService", "service started");

            feedRssDownloader = new FeedRssDownloaderTask();
            feedRssDownloader.execute(intent.getStringExtra(FEED_RSS_NAME), intent.getStringExtra(FEED_RSS_URL));

            feedRssDownloader.setDownloaderListener(new DownloaderListener() {
                @Override
                public void onDownloadCompleted(Boolean result) {
                    stopSelf(startId);
                }
            });
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        synchronized (this) {
            Log.d("RssService", "service started");

            // A sticky restart after the process was killed brings no intent, so nothing to download.
            if (intent == null) {
                stopSelf(startId);
                return START_STICKY;
            }

            feedRssDownloader = new FeedRssDownloaderTask();
            feedRssDownloader.execute(intent.getStringExtra(FEED_RSS_NAME), intent.getStringExtra(FEED_RSS_URL));

            // The listener is set after execute but still in time: onPostExecute runs on the main
            // thread, which stays busy in this method until it returns.
            feedRssDownloader.setDownloaderListener(new DownloaderListener() {
                @Override
                public void onDownloadCompleted(Boolean result) {
                    // stopSelf with a start id stops the service only if no later start request
                    // has arrived, so overlapping downloads keep it alive until the last one
                    // finishes.
                    stopSelf(startId);
                }
            });

            return START_STICKY;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    private class FeedRssDownloaderTask extends AsyncTask<String, Void, Boolean> {
        private DownloaderListener listener;

        @Override
        protected Boolean doInBackground(String... params) {
            Log.d("RssService", "doInBackground");
            // Index 0 is the feed name and index 1 is the URL or resource id, as passed to
            // execute.
            String feedName = params[0];
            String feedURL = params[1];

            if (feedURL != null) {
                Log.d("RssService", "feedURL != null");
                try {
                    SaxFeedParser parser;
                    try {
                        // a numeric value is the id of a raw resource
                        int idRaw = Integer.parseInt(feedURL);
                        // An invalid id throws here. That exception, like any from parsing, is
                        // caught by the outer catch and reported as -1.
                        InputStream feedStream = getResources().openRawResource(idRaw);
                        parser = new SaxFeedParser(feedStream);
                    } catch (NumberFormatException e) {
                        parser = new SaxFeedParser(feedURL);
                    }
                    // Blocks until the whole feed is parsed. Items are inserted one by one as they
                    // complete, so a failure partway leaves the earlier items stored.
                    parser.parse(new MyParsingListener(feedName));
                    sendMessageToUI(0, feedName);
                    return true;
                } catch (Exception e){
                    Log.e(FeedRssDownloaderTask.class.getName(), e.getMessage(), e);
                }
            }

            sendMessageToUI(-1, feedName);
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread with doInBackground's result. With no listener, stopSelf is
            // never called.
            if (listener != null)
                listener.onDownloadCompleted(result);
        }

        public void setDownloaderListener(DownloaderListener listener) {
            this.listener = listener;
        }
    }

    private class MyParsingListener implements SaxFeedParser.ParsingListener {
        private String feedName;

        public MyParsingListener(String feedName) {
            this.feedName = feedName;
        }

        @Override
        public void onParsingCompleted(RssNews news) {
            Log.d("RssService", "trovato nuovo feed");

            // Runs on the worker thread once per item while parsing, writing the item under the
            // content URI built for this feed name.
            getContentResolver().insert(DatabaseUtils.getFeedRssContentUri(getApplicationContext(), feedName), DatabaseUtils.rssNews2ContentValues(news));
        }
    }

    private void sendMessageToUI(int result, String feedName) {
        synchronized (this) {
            for (int i = mClients.size() - 1; i >= 0; i--) {
                try {
                    Bundle b = new Bundle();
                    b.putString(FEED_RSS_NAME, feedName);
                    b.putInt(DOWNLOAD_RESULT, result);
                    Message msg = Message.obtain(null, MSG_DOWNLOAD_RESULT);
                    msg.setData(b);
                    mClients.get(i).send(msg);
                } catch (RemoteException e) {
                    // The client is dead. Remove it from the list;
                    // we are going through the list from back to front
                    // so this is safe to do inside the loop.
                    mClients.remove(i);
                }
            }
        }
    }

    class IncomingHandler extends Handler { // Handler of incoming messages from clients.
        @Override
        public void handleMessage(Message msg) {
            // Takes the same monitor as sendMessageToUI, so the list never changes while the
            // worker thread walks it.
            synchronized (RssService.this) {
                switch (msg.what) {
                    case MSG_REGISTER_CLIENT:
                        // Duplicates are not checked, so a client that registers twice receives
                        // each result twice.
                        mClients.add(msg.replyTo);
                        break;
                    case MSG_UNREGISTER_CLIENT:
                        mClients.remove(msg.replyTo);
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        }
    }
}
