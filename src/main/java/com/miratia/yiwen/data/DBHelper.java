/*
 * Creates the single articles table that ArticleDataSource reads and writes. url is the primary
 * key, so each article is stored once, and saved defaults to 0. On a version change the table is
 * dropped and rebuilt, so all rows are lost, saved ones included.
 */
package com.miratia.yiwen.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	public static final String ARTICLE_TABLE = "articles";
	public static final String DATABASE_NAME = "com.miratia.yiwen";
	private static final String DB_CREATE_SQL = "CREATE TABLE " + ARTICLE_TABLE + "("
			+ "url TEXT NOT NULL, title TEXT,"  
			+ "company TEXT," 
			+ "article TEXT,"
			+ "image TEXT,"
			+ "relativeNews TEXT,"
			+ "tags TEXT,"  
			+ "createdAt NUMBERIC,"
			+ "savedAt NUMBERIC,"
			+ "saved INTEGER DEFAULT(0),"
			+ "PRIMARY KEY(url)" 
			+ ")";
	/**
	 * Raising this runs onUpgrade on existing installs, which deletes every stored row.
	 */
	public static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_CREATE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + ARTICLE_TABLE);
		// re-create database
		onCreate(db);
	}
	
}
