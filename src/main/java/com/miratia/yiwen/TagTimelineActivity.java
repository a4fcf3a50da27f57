/*
 * Builds the tag screen: onCreate inflates the layout, wires the back button and the swipe
 * gesture, reads the tag from the intent, builds the tag's feed URL and starts one fetch. When the
 * fetcher calls back, loadTimeline hands the list to a TagTimelineAdapter, which serves as both
 * adapter and scroll listener. From then on the adapter, not the activity, loads further pages.
 * Both exits go through onBackPressed, which pairs finishing with a slide animation.
 */
package com.miratia.yiwen;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.miratia.yiwen.data.NewsTimelineItem;
import com.miratia.yiwen.network.NewsTimelineFetcher;
import com.miratia.yiwen.network.TimelineCallback;
import com.miratia.yiwen.util.OnSwipeTouchListener;
import com.miratia.yiwen.view.BounceListView;

import java.util.List;

/**
 * Shows the news timeline for one tag, passed in the intent extra "com.miratia.tag"; a right
 * swipe or the back button leaves it.
 */
public class TagTimelineActivity  extends SherlockActivity {
	
	String tag;
	View actionBar;
	String tagUrl;
	TagTimelineAdapter adapter;
	BounceListView newsTimeline;
	List<NewsTimelineItem> news;
	final static String TAG_TIMELINE_URL = "http://newsfeed.example/tag/"; 
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.fragment_normal_timeline);
		 setupActionBar();
		 newsTimeline = (BounceListView)findViewById(R.id.news_timeline);
		 newsTimeline.setOnTouchListener(new OnSwipeTouchListener(this){
				public void onSwipeRight() {
					TagTimelineActivity.this.onBackPressed();
				}
			});
		 // getExtras() is used without a check, so the starting intent must carry extras. The tag
		 // has to be set before loadTimeline, since tagUrl is built from it.
		 tag = getIntent().getExtras().getString("com.miratia.tag");
		 // Only the final path segment, the tag, is percent-encoded, so a tag with spaces or
		 // non-ASCII letters still forms a usable path.
		 tagUrl = Util.encodeImageUrl(TAG_TIMELINE_URL+tag);
		 loadTimeline();
	}
	
	private void loadTimeline(){
		new NewsTimelineFetcher(tagUrl+"/").fetchData(new TimelineCallback() {
			@Override
			public void onTimelineReady(List<NewsTimelineItem> timeline) {
				news = timeline;
				// The adapter gets the tag with a leading '#' for its header; its paging code
				// strips that first character again.
				adapter = new TagTimelineAdapter(TagTimelineActivity.this, "#" + tag, news, newsTimeline, true);
				newsTimeline.setAdapter(adapter);
				// The adapter listens to scrolling so it can request later pages itself.
				newsTimeline.setOnScrollListener(adapter);
				newsTimeline.showFooter(false);
			}
		});
	}
	
	private void setupActionBar(){
		// The Sherlock action bar is hidden; the layout's own back view takes its place.
		this.getSupportActionBar().hide();
		View back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called right after finishing, so the closing screen slides out to the right.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
}
