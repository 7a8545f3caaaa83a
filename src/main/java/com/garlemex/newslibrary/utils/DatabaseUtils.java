/*
 * Static helpers for a content provider whose authority is the app's package name, with two kinds
 * of path: news_list for feed sources and feed_rss/<name> for the items of one feed.
 * populateNewsDB seeds the source list from string-array resources and adds one built-in starred
 * entry. The conversion methods map source and item objects to ContentValues whose keys are the
 * provider's column names. The delete and update helpers act on one feed's items, by date or by
 * read flag. No state is shared, and every method builds its URI from the Context it is given.
 */
package com.garlemex.newslibrary.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import com.garlemex.newslibrary.R;
import com.garlemex.newslibrary.db.DatabaseHelper;
import com.garlemex.newslibrary.rss.RssNews;
import com.garlemex.newslibrary.ui.NewsListFragment;

public class DatabaseUtils {

    /**
     * Name of the built-in starred entry; deleteOldValue refuses to prune a feed with this name.
     */
    public static final String STARRED = "starred";

    public static void populateNewsDB(Context context){
        Resources res = context.getResources();
        // Each name in NewsArray must also name its own array resource, found by name at runtime,
        // holding at least six items in this order: source, description, url, icon, folder, type.
        final String[] newsList = res.getStringArray(R.array.NewsArray);
        for (String currentNews : newsList){
            String[] currentNewsArray = res.getStringArray(
                    res.getIdentifier(currentNews, "array",
                            context.getPackageName()));
            ContentValues values = new ContentValues();
            values.put("name", currentNews);
            values.put("source", currentNewsArray[0]);
            values.put("description", currentNewsArray[1]);
            values.put("url", currentNewsArray[2]);
            values.put("icon", currentNewsArray[3]);
            values.put("folder", currentNewsArray[4]);
            values.put("type", currentNewsArray[5]);
            // New sources start with a click count of zero.
            values.put("num_click", 0);
            context.getContentResolver().insert(getNewsContentUri(context), values);
        }

        // Built-in entry that collects the starred items
        ContentValues values = new ContentValues();
        values.put("name", STARRED);
        values.put("source", res.getString(R.string.starred_name));
        values.put("description", res.getString(R.string.starred_description));
        values.put("url", "");
        values.put("icon", res.getString(R.string.starred_icon));
        values.put("folder", "all");
        values.put("type", "starred");
        // The largest possible int, so no real source's count can exceed the starred entry's.
        values.put("num_click", Integer.MAX_VALUE);
        context.getContentResolver().insert(getNewsContentUri(context), values);
    }

    public static int getNewsDBSize(Context context){
        Cursor cursor = context.getContentResolver().query(getNewsContentUri(context),  null, null, null, null);
        // The finally block closes the cursor even when getCount throws.
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    public static ContentValues news2ContentValues(NewsListFragment.News news){
        ContentValues values = new ContentValues();
        values.put("name", news.getName());
        values.put("source", news.getSource());
        values.put("description", news.getDescription());
        values.put("url", news.getUrl());
        values.put("icon", news.getIcon());
        values.put("folder", news.getFolder());
        values.put("type", news.getType());
        values.put("num_click", news.getClick());
        return values;
    }

    public static ContentValues rssNews2ContentValues(RssNews news){
        ContentValues values = new ContentValues();
        values.put("title", news.getTitle());
        values.put("description", news.getDescription());

        // Stored in milliseconds, the unit deleteOldValue compares against.
        values.put("date", news.getDateMills());
        values.put("place", news.getPlace());
        values.put("link", news.getLink());
        values.put("category", news.getCategory());
        // When the name is null, the key is left out instead of being written as null.
        if (news.getNewsName() != null){
            values.put("news_name", news.getNewsName());
        }
        values.put("is_starred", news.getIsStarred());
        values.put("is_read", news.getIsRead());
        return values;
    }

    /**
     * Deletes the named feed's items dated strictly before mills and returns the count. With mills
     * 1000, an item dated 999 goes and one dated 1000 stays. The starred feed returns 0 without
     * calling the provider.
     */
    public static int deleteOldValue(Context context, String newsName, long mills){
        if (STARRED.equals(newsName)) return 0;
        return context.getContentResolver().delete(getFeedRssContentUri(context,
                newsName),
                DatabaseHelper.DATE + "<" + mills, null);
    }

    public static Uri getNewsContentUri(Context context){
        return Uri.parse("content://"+context.getPackageName()+"/news_list");
    }

    public static Uri getFeedRssContentUri(Context context, String name){
        return Uri.parse("content://"+context.getPackageName()+"/feed_rss/"+name);
    }

    /**
     * Only rows still unread are updated, so the result counts the items newly marked read.
     */
    public static int markAllItemsRead(Context context, String feedName){
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        return context.getContentResolver().update(
                getFeedRssContentUri(context, feedName),
                values, DatabaseHelper.IS_READ + "=0", null);
    }

    /**
     * The id is appended as an extra path segment, so the URI picks a single item and no selection
     * is passed.
     */
    public static int markItemRead(Context context, String feedName, String idString){
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        return context.getContentResolver().update(
                Uri.withAppendedPath(getFeedRssContentUri(context, feedName), idString),
                values, null, null);
    }

}
