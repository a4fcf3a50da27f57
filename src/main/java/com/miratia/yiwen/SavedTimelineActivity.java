/*
 * Lists the saved articles from the data source with a TagTimelineAdapter, or shows a hint view
 * when there are none. The list is read once in onCreate, and the layout's back view leads to
 * onBackPressed.
 */
package com.miratia.yiwen;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.miratia.yiwen.data.ArticleDataSource;
import com.miratia.yiwen.data.NewsTimelineItem;
import com.miratia.yiwen.view.BounceListView;

import java.util.List;

public class SavedTimelineActivity extends SherlockActivity{

	View actionBar;
	
	BounceListView newsTimeline;
	
	TagTimelineAdapter adapter;
	
	View hints;
	
	ArticleDataSource datasource;
	
	List<NewsTimelineItem> news;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_normal_timeline);
		setupActionBar();
		newsTimeline = (BounceListView)findViewById(R.id.news_timeline);
		hints = findViewById(R.id.none_hint);
		
		datasource = ((MyApplication)getApplication()).getDataSource();
		
		news = datasource.getSavedNews();
		
		// With nothing saved the list is hidden and no adapter is made.
		if(news.size() == 0) {
			hints.setVisibility(View.VISIBLE);
			newsTimeline.setVisibility(View.GONE);
		} else {
			newsTimeline.setVisibility(View.VISIBLE);
			hints.setVisibility(View.GONE);
			adapter = new TagTimelineAdapter(this, "收藏", news, newsTimeline, false);
			newsTimeline.setAdapter(adapter);
			newsTimeline.showFooter(false);
		}
	}
	
	 private void setupActionBar() {
		 // The support action bar stays hidden; the layout's own back view takes its place.
		 getSupportActionBar().hide();
		 View back = findViewById(R.id.back);
		 back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	 }
	 
	 @Override
	public void onBackPressed() {

		super.onBackPressed();
	}
}
