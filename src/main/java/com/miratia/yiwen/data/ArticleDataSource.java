/*
 * Wraps the SQLite articles table for saving, reading and pruning news. open must be called before
 * any query or write, since database is set only there, and close releases the helper. Timeline
 * items and full articles share one row keyed by url. Tags and related news are stored as fastjson
 * strings and parsed back by the two cursorTo methods, whose column indexes follow each query's
 * projection order. Rows with saved = 0 act as a cache that cleanCache removes.
 */
package com.miratia.yiwen.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ArticleDataSource {
	
	static final String COLUMN_RELATIVENEWS = "relativeNews";
	static final String COLUMN_ARTICLE = "article";
	static final String COLUMN_IMG = "image";
	static final String COLUMN_TITLE = "title";
	static final String COLUMN_COMPANY = "company";
	static final String COLUMN_TAGS = "tags";
	static final String COLUMN_URL = "url";
	static final String COLUMN_SAVEDAT = "savedAt";
	static final String COLUMN_SAVED = "saved";
	static final String COLUMN_CREATEDAT = "createdAt";
	/**
	 * Null until open() runs.
	 */
	private SQLiteDatabase database;
	private DBHelper dbHelper;

	public ArticleDataSource(Context context){
		dbHelper = new DBHelper(context);
	}
	// open database
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Writes only the timeline columns; article text, related news and saved keep the table
	 * defaults. Returns false when insert yields -1, as it does for a url already stored, since
	 * url is the primary key.
	 */
	public boolean insertArticle(NewsTimelineItem item){
		ContentValues values = new ContentValues();
		values.put(COLUMN_URL, item.url);
		values.put(COLUMN_TITLE, item.title);
		values.put(COLUMN_COMPANY, item.company);
		values.put(COLUMN_IMG, item.image);
		values.put(COLUMN_TAGS, JSON.toJSONString(item.tags));        
		// Stored as epoch milliseconds, so ordering by createdAt desc sorts newest first.
		values.put(COLUMN_CREATEDAT, item.createdAt.getTime());
		long result = database.insert(DBHelper.ARTICLE_TABLE, null, values);
		return (result != -1);
		
	}
	
	/**
	 * Tries a full insert first. If that fails, as it does when the url already exists, it updates
	 * only related news, article body and image on that row. Saved, savedAt and the other columns
	 * are left as they were. Returns true if either step touched a row.
	 */
	public boolean insertArticle(Article item) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_URL, item.url);
		values.put(COLUMN_TITLE, item.title);
		values.put(COLUMN_COMPANY, item.company);
		values.put(COLUMN_IMG, item.image);
		values.put(COLUMN_TAGS, JSON.toJSONString(item.tags));  
		values.put(COLUMN_CREATEDAT, item.createdAt.getTime());
		values.put(COLUMN_RELATIVENEWS, JSON.toJSONString(item.relativeNewsItems));
		values.put(COLUMN_ARTICLE, item.article);
		values.put(COLUMN_SAVED, item.saved?1:0);
		long insert = database.insert(DBHelper.ARTICLE_TABLE, null, values);
		long update = 0;
		if(insert == -1){
			ContentValues values1 = new ContentValues();
			values1.put(COLUMN_RELATIVENEWS, JSON.toJSONString(item.relativeNewsItems));
			values1.put(COLUMN_ARTICLE, item.article);
			values1.put(COLUMN_IMG, item.image);
			update = database.update(DBHelper.ARTICLE_TABLE, values1, COLUMN_URL+"= ?", new String[]{item.url});
		}
		return insert != -1 || update > 0;
	}
	
	public boolean saveArticle(Article item){
		ContentValues values = new ContentValues();
		// savedAt is set only when saving, so unsaving keeps the old time; getSavedNews filters on
		// saved, not on savedAt.
		if(item.saved){
			values.put(COLUMN_SAVEDAT, System.currentTimeMillis());
		}
		values.put(COLUMN_SAVED, item.saved?1:0);
		// Only existing rows change; a url not in the table returns false.
		int update = database.update(DBHelper.ARTICLE_TABLE, values, COLUMN_URL+"= ?", new String[]{item.url});
		return update > 0;
	}
	
	public List<NewsTimelineItem> getNewsTimeline(){
		List<NewsTimelineItem> timeline = new LinkedList<NewsTimelineItem>();
		Cursor cursor = database.query(DBHelper.ARTICLE_TABLE, new String[]{COLUMN_URL, COLUMN_TITLE, COLUMN_COMPANY, 
				COLUMN_IMG, COLUMN_CREATEDAT, COLUMN_TAGS}, null, null, null, null, COLUMN_CREATEDAT+ " desc");
		// On an empty result, moveToFirst leaves the cursor after the last row, so the loop does
		// not run and an empty list is returned.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			NewsTimelineItem item = cursorToNewsTimelineItem(cursor);
			timeline.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return timeline;
	}
	
	public Article getArticle(String url){
		Article article=null;
		Cursor cursor = database.query(DBHelper.ARTICLE_TABLE, new String[]{COLUMN_URL, COLUMN_TITLE, COLUMN_COMPANY, 
				COLUMN_IMG, COLUMN_ARTICLE, COLUMN_TAGS, COLUMN_RELATIVENEWS, COLUMN_CREATEDAT, COLUMN_SAVED}, COLUMN_URL+"= ?", new String[]{url}, null, null, COLUMN_CREATEDAT+ " desc");
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			article  = cursorToArticle(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		return article;
	}
	
	public List<NewsTimelineItem> getSavedNews(){
		List<NewsTimelineItem> timeline = new LinkedList<NewsTimelineItem>();
		Cursor cursor = database.query(DBHelper.ARTICLE_TABLE, new String[]{COLUMN_URL, COLUMN_TITLE, COLUMN_COMPANY, 
				COLUMN_IMG, COLUMN_CREATEDAT, COLUMN_TAGS},  COLUMN_SAVED+ "= 1", null, null, null, COLUMN_SAVEDAT+" desc");
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			NewsTimelineItem item = cursorToNewsTimelineItem(cursor);
			timeline.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return timeline;
	}
	
	public boolean cleanCache(){
		// Keeps saved articles; returns true only if some cached row was deleted.
		return database.delete(DBHelper.ARTICLE_TABLE, COLUMN_SAVED + " = 0", null) > 0;
	}
	
	/**
	 * Indexes 0 to 5 follow the projection used in getNewsTimeline and getSavedNews: url, title,
	 * company, image, createdAt, tags.
	 */
	public NewsTimelineItem cursorToNewsTimelineItem(Cursor cursor) {
		NewsTimelineItem item = new NewsTimelineItem();
		item.url = cursor.getString(0);
		item.title = cursor.getString(1);
		item.company = cursor.getString(2);
		item.image = cursor.getString(3);
		item.createdAt = new Date(cursor.getLong(4));
		item.tags = JSON.parseArray(cursor.getString(5), String.class);
		return item;
	}
	
	/**
	 * Indexes 0 to 8 follow getArticle's projection, ending with createdAt at 7 and saved at 8;
	 * saved is true only for the value 1.
	 */
	public Article cursorToArticle(Cursor cursor) {
		Article article = new Article();
		article.url = cursor.getString(0);
		article.title = cursor.getString(1);
		article.company = cursor.getString(2);
		article.image = cursor.getString(3);
		article.setArticle(cursor.getString(4));
		article.tags = JSON.parseArray(cursor.getString(5), String.class);
		article.relativeNewsItems = JSON.parseArray(cursor.getString(6), NewsTimelineItem.class);
		article.createdAt = new Date(cursor.getLong(7));  
		article.saved = (cursor.getInt(8) == 1);
		return article;
	}
	
	
}
