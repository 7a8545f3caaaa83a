/*
 * Creates and versions the SQLite file news_db, which DatabaseContentProvider reads and writes.
 * SQLiteOpenHelper calls onCreate when the file is first created and onUpgrade when the stored
 * version is below DB_VERSION. An upgrade drops both tables and rebuilds them, so every stored
 * source and feed item is lost, starred items included. The provider builds its WHERE clauses from
 * the column-name constants declared here.
 */
package com.garlemex.newslibrary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static final int DB_VERSION = 2;
	private static final String DB_NAME = "news_db";
	
	/**
	 * _id is the key column name that Android's cursor adapters expect, and both tables use it.
	 */
	public static final String ID = "_id";
	
	public static final String NAME = "name";
	public static final String SOURCE = "source";
	public static final String DESCRIPTION = "description";
	public static final String URL = "url";
	public static final String ICON = "icon";
	public static final String FOLDER = "folder";
	public static final String TYPE = "type";
	public static final String NUMCLICK = "num_click";
	
	public static final String FEED_RSS_TABLE = "feed_rss_table";
	public static final String TITLE = "title";
	public static final String DATE = "date";
	public static final String PLACE = "place";
	public static final String LINK = "link";
	public static final String CATEGORY = "category";
	/**
	 * news_name links each feed item to the feed name taken from the provider's feed_rss paths.
	 */
	public static final String NEWS_NAME = "news_name";
	/**
	 * The provider compares is_starred with 0 and 1, so it must be written as one of those values.
	 */
	public static final String IS_STARRED = "is_starred";
	public static final String IS_READ = "is_read";
	
	public static final String NEWS_TABLE = "news_table";
	
	DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder create_news_table_script = new StringBuilder();
		create_news_table_script.append("CREATE TABLE IF NOT EXISTS \"")
			.append(NEWS_TABLE)
			.append("\" (\"")
			.append(ID)
			.append("\" INTEGER PRIMARY KEY AUTOINCREMENT,\"")
			.append(NAME)
			.append("\" STRING NOT NULL,\"")
			.append(SOURCE)
			.append("\" STRING NOT NULL,\"")
			.append(DESCRIPTION)
			.append("\" STRING NOT NULL,\"")
			.append(URL)
			.append("\" STRING NOT NULL,\"")
			.append(ICON)
			.append("\" STRING NOT NULL,\"")
			.append(FOLDER)
			.append("\" STRING NOT NULL,\"")
			.append(TYPE)
			.append("\" STRING NOT NULL,\"")
			.append(NUMCLICK)
			.append("\" INTEGER NOT NULL)");
			
		db.execSQL(create_news_table_script.toString());
		
		StringBuilder create_rss_table_script = new StringBuilder();
		// title is UNIQUE, so inserting an item with an already stored title violates the
		// constraint, and the provider returns null for it.
		create_rss_table_script.append("CREATE TABLE IF NOT EXISTS \"")
			.append(FEED_RSS_TABLE)
			.append("\" (\"")
			.append(ID)
			.append("\" INTEGER PRIMARY KEY AUTOINCREMENT,\"")
			.append(TITLE)
			.append("\" STRING UNIQUE NOT NULL,\"")
			.append(DESCRIPTION)
			.append("\" STRING NOT NULL,\"")
			.append(DATE)
			.append("\" LONG NOT NULL,\"")
			.append(PLACE)
			.append("\" STRING NOT NULL,\"")
			.append(LINK)
			.append("\" STRING NOT NULL,\"")
			.append(CATEGORY)
			.append("\" STRING NOT NULL,\"")
			.append(NEWS_NAME)
			.append("\" STRING NOT NULL,\"")
			.append(IS_STARRED)
			.append("\" BOOLEAN NOT NULL,\"")
			.append(IS_READ)
			.append("\" BOOLEAN NOT NULL)");
			
		db.execSQL(create_rss_table_script.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + NEWS_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + FEED_RSS_TABLE);
		// Rebuilding right after the drops leaves the database with both tables and the new
		// version.
		onCreate(db);
	}
}
