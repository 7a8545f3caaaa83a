/*
 * Serves the app's two SQLite tables, news sources and RSS feed items, through a ContentProvider
 * whose authority is the package name. Each method maps the URI through uriMatcher to a table and
 * a WHERE clause built from the path, combines that clause with the caller's selection, and runs
 * it on the DatabaseHelper's database. Query cursors watch their URI, and insert, update and
 * delete notify the URI they were given, so observers are told to reload. Feed items are grouped
 * by news_name, and deleting a feed or a single item leaves starred rows in place.
 */
package com.garlemex.newslibrary.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class DatabaseContentProvider extends ContentProvider {

	/**
	 * Match codes that uriMatcher returns for the path patterns registered in onCreate.
	 */
	public static final int NEWS = 100;
	public static final int NEWS_ID = 110;

	public static final int FEED = 200;
	public static final int FEED_ID = 210;
	public static final int FEED_STARRED = 220;

	/**
	 * MIME types reported by getType: item types for single-row id URIs and dir types for
	 * collections.
	 */
	public static final String CONTENT_ITEM_NEWS_TYPE = "vnd.android.cursor.item/mt-news";
	public static final String CONTENT_DIR_NEWS_TYPE = "vnd.android.cursor.dir/mt-news";

	public static final String CONTENT_ITEM_FEED_TYPE = "vnd.android.cursor.item/mt-feed";
	public static final String CONTENT_DIR_FEED_TYPE = "vnd.android.cursor.dir/mt-feed";

	private UriMatcher uriMatcher;

	private DatabaseHelper db;

	@Override
	public boolean onCreate() {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		// Creating the helper does not open the database file, which opens on the first
		// getReadableDatabase or getWritableDatabase call.
		db = new DatabaseHelper(getContext());

		uriMatcher.addURI(getContext().getPackageName(), "news_list", NEWS);
		uriMatcher.addURI(getContext().getPackageName(), "news_list/#", NEWS_ID);
		uriMatcher.addURI(getContext().getPackageName(), "feed_rss/starred", FEED_STARRED);
		// Both starred/# and any feed's /# map to FEED_ID, which uses only the trailing number.
		// The feed segment is therefore ignored when addressing one item.
		uriMatcher.addURI(getContext().getPackageName(), "feed_rss/starred/#", FEED_ID);
		uriMatcher.addURI(getContext().getPackageName(), "feed_rss/*", FEED);
		uriMatcher.addURI(getContext().getPackageName(), "feed_rss/*/#", FEED_ID);

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// tempQuery builds the feed-table condition, and appendWhere wraps it and ANDs it with the
		// caller's selection when the query runs.
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		StringBuilder tempQuery = new StringBuilder();

		switch (uriMatcher.match(uri)) {
		case NEWS:
			queryBuilder.setTables(DatabaseHelper.NEWS_TABLE);
			break;
		case NEWS_ID:
			queryBuilder.setTables(DatabaseHelper.NEWS_TABLE);
			queryBuilder.appendWhere(DatabaseHelper.ID + "=" + uri.getLastPathSegment());
			break;
		case FEED:
			queryBuilder.setTables(DatabaseHelper.FEED_RSS_TABLE);

			tempQuery.append(DatabaseHelper.NEWS_NAME);
			tempQuery.append("=");
			// sqlEscapeString turns the feed name into a quoted SQL literal: feed_rss/nba gives
			// news_name='nba', and any single quote in the name is doubled.
			tempQuery.append(DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));

			queryBuilder.appendWhere(tempQuery.toString());
			break;
		case FEED_STARRED:
			queryBuilder.setTables(DatabaseHelper.FEED_RSS_TABLE);

			tempQuery.append(DatabaseHelper.IS_STARRED);
			// Starred items from every feed are returned together. Because is_starred is compared
			// with 1, it must be stored as 0 or 1.
			tempQuery.append("=1");

			queryBuilder.appendWhere(tempQuery.toString());
			break;
		case FEED_ID:
			queryBuilder.setTables(DatabaseHelper.FEED_RSS_TABLE);

			tempQuery.append(DatabaseHelper.ID);
			tempQuery.append("=");
			tempQuery.append(uri.getLastPathSegment());

			queryBuilder.appendWhere(tempQuery.toString());
			break;
		default:
			// Unmatched URIs throw an exception instead of returning an empty cursor.
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		// No grouping is applied, and projection, selection, selectionArgs and sortOrder pass
		// straight through to the builder.
		Cursor cursor = queryBuilder.query(db.getReadableDatabase(),
				projection, selection, selectionArgs, null, null, sortOrder);

		// A later notifyChange on this URI, like the ones in insert, update and delete, reaches
		// the observers of this cursor.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String tableName;
		SQLiteDatabase sqlDB = db.getWritableDatabase();
		int rowsDeleted = 0;
		// Query to be executed in the Clausule WHERE in DELETE
		StringBuilder delStm = new StringBuilder();

		// Determining which table to access
		switch (uriMatcher.match(uri)) {

		case NEWS:
			tableName = DatabaseHelper.NEWS_TABLE;

			// Sets the delete statement
			rowsDeleted = sqlDB.delete(tableName, selection, selectionArgs);
			break;
		case NEWS_ID:
			tableName = DatabaseHelper.NEWS_TABLE;
			// Checks if exist other conditions for deleting
			if (!TextUtils.isEmpty(selection)) {
				delStm.append(selection).append(" AND ");
			}

			// Building the delete statement
			delStm.append(DatabaseHelper.ID).append("=").append(uri.getLastPathSegment());

			// Executing the delete into the database
			rowsDeleted = sqlDB.delete(tableName, delStm.toString(), selectionArgs);
			break;
		case FEED:
			tableName = DatabaseHelper.FEED_RSS_TABLE;
			// Checks if exist other conditions for deleting
			if (!TextUtils.isEmpty(selection)) {
				delStm.append(selection).append(" AND ");
			}

			// Building the delete statement
			delStm.append(DatabaseHelper.NEWS_NAME).append("=").append(DatabaseUtils.sqlEscapeString(uri.getLastPathSegment())).append(" AND ")
			.append(DatabaseHelper.IS_STARRED).append("=0");

			// Executing the delete into the database
			rowsDeleted = sqlDB.delete(tableName, delStm.toString(), selectionArgs);
			break;
		case FEED_STARRED:
			tableName = DatabaseHelper.FEED_RSS_TABLE;
			// Checks if exist other conditions for deleting
			if (!TextUtils.isEmpty(selection)) {
				delStm.append(selection).append(" AND ");
			}

			// Building the delete statement
			delStm.append(DatabaseHelper.IS_STARRED).append("=1");

			// Executing the delete into the database
			rowsDeleted = sqlDB.delete(tableName, delStm.toString(), selectionArgs);
			break;
		case FEED_ID:
			tableName = DatabaseHelper.FEED_RSS_TABLE;
			// Checks if exist other conditions for deleting
			if (!TextUtils.isEmpty(selection)) {
				delStm.append(selection).append(" AND ");
			}

			// Building the delete statement
			delStm.append(DatabaseHelper.ID).append("=").append(uri.getLastPathSegment()).append(" AND ")
			.append(DatabaseHelper.IS_STARRED).append("=0");

			// Executing the delete into the database
			rowsDeleted = sqlDB.delete(tableName, delStm.toString(), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown or Invalid URI: " + uri);
		}

		// The exact URI passed in is notified, even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public String getType(Uri uri) {
		// URIs the matcher does not know get null, because there is no default branch.
		String mimeType = null;

		switch (uriMatcher.match(uri)) {
		case FEED:
			mimeType = CONTENT_DIR_FEED_TYPE;
			break;
		case FEED_STARRED:
			mimeType = CONTENT_DIR_FEED_TYPE;
			break;
		case FEED_ID:
			mimeType = CONTENT_ITEM_FEED_TYPE;
			break;
		case NEWS:
			mimeType = CONTENT_DIR_NEWS_TYPE;
			break;
		case NEWS_ID:
			mimeType = CONTENT_ITEM_NEWS_TYPE;
			break;
		}
		return mimeType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String tableName;

		long newID;

		// Only collection URIs accept inserts. Id URIs and feed_rss/starred fall through to the
		// exception.
		switch (uriMatcher.match(uri)) {
		case NEWS:
			tableName = DatabaseHelper.NEWS_TABLE;
			break;
		case FEED:
			tableName = DatabaseHelper.FEED_RSS_TABLE;

			// Checks if the values have the news folder value
			if (!values.containsKey(DatabaseHelper.NEWS_NAME)) {
				// A post to feed_rss/nba stores the row under news_name 'nba' unless the values
				// already name a feed. The caller's ContentValues object is changed in place.
				values.put(DatabaseHelper.NEWS_NAME, uri.getLastPathSegment());
			}
			break;

		default:
			throw new IllegalArgumentException("Invalid URI for insert");
		}

		try {
			// insertOrThrow raises SQLiteConstraintException when a NOT NULL or UNIQUE column is
			// violated, such as a feed item whose title is already stored. The catch below turns
			// that case into a null return.
			newID = db.getWritableDatabase().insertOrThrow(tableName, null, values);
			if (newID > 0) {
				// The new row id is appended to the URI: feed_rss/nba with id 42 gives
				// feed_rss/nba/42, which matches FEED_ID.
				Uri newUri = ContentUris.withAppendedId(uri, newID);
				getContext().getContentResolver().notifyChange(uri, null);
				Log.d(getContext().getPackageName(), "News inserted");
				return newUri;
			} else {
				// A non-positive id is raised as a plain SQLException, which the constraint catch
				// below does not handle.
				throw new SQLException("Failed to insert row into " + uri);
			}
		} catch (SQLiteConstraintException e) {
			Log.d(getContext().getPackageName(), "News already in database");
			return null;
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase sqlDB = db.getWritableDatabase();
		int rowsUpdated = 0;
		StringBuilder wStm = new StringBuilder();
		String tableName;

		switch (uriType) {
		case NEWS:
			tableName = DatabaseHelper.NEWS_TABLE;
			// With a null selection, every row of news_table is updated.
			rowsUpdated = sqlDB.update(tableName, 
					values, 
					selection, 
					selectionArgs);
			break;
		case NEWS_ID:
			tableName = DatabaseHelper.NEWS_TABLE;
			// The id test comes first and the caller's selection follows. selectionArgs is not
			// passed on, so that selection must carry its values inline.
			wStm.append(DatabaseHelper.ID)
			.append("=")
			.append(uri.getLastPathSegment());
			if (!TextUtils.isEmpty(selection)) {
				wStm.append(" AND ")
				.append(selection);
			}
			rowsUpdated = sqlDB.update(tableName, 
					values, 
					wStm.toString(), 
					null);
			break;
		case FEED:
			tableName = DatabaseHelper.FEED_RSS_TABLE;
			// Caller conditions come first, so the selectionArgs placeholders still line up.
			if (!TextUtils.isEmpty(selection)) {
				wStm.append(selection).append(" AND ");
			}
			// Unlike delete, this updates starred and unstarred items of the feed alike.
			wStm.append(DatabaseHelper.NEWS_NAME).append("=").append(DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
			rowsUpdated = sqlDB.update(tableName, 
					values, 
					wStm.toString(), 
					selectionArgs);
			break;
		case FEED_ID:
			tableName = DatabaseHelper.FEED_RSS_TABLE;
			wStm.append(DatabaseHelper.ID)
			.append("=")
			.append(uri.getLastPathSegment());
			if (!TextUtils.isEmpty(selection)) {
				wStm.append(" AND ")
				.append(selection);
			}
			// As in NEWS_ID, selectionArgs is not passed on here.
			rowsUpdated = sqlDB.update(tableName,
					values,
					wStm.toString(),
					null);

			// The starred list shows items of every feed, so it follows a change to any of them.
			getContext().getContentResolver().notifyChange(com.garlemex.newslibrary.utils.DatabaseUtils.getFeedRssContentUri(getContext(), com.garlemex.newslibrary.utils.DatabaseUtils.STARRED), null);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI");
		}

		// Every branch that does not throw reaches this line, so the URI is notified even when
		// rowsUpdated is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}
}
