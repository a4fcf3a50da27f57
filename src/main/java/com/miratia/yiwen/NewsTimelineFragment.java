/*
 * Shows the main timeline: the rows already stored in the data source appear at once, then page 1
 * and after it page 2 are fetched and stored. After each page the shared news list is refilled
 * from the data source. The adapter gets the display height for row sizing and writes the date it
 * reports into navigationDate, and the back view toggles the hosting MainTimelineActivity.
 */
package com.miratia.yiwen;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.miratia.yiwen.data.ArticleDataSource;
import com.miratia.yiwen.data.NewsTimelineItem;
import com.miratia.yiwen.network.NewsTimelineFetcher;
import com.miratia.yiwen.network.TimelineCallback;
import com.miratia.yiwen.view.BounceListView;

import java.util.List;

@SuppressLint({ "NewApi", "ValidFragment" })
public class NewsTimelineFragment extends SherlockFragment{

	View back;
	
	MainTimelineActivity parent;
	
	BounceListView newsTimeline;
	
	ArticleDataSource datasource;
	
	List<NewsTimelineItem> news;
	
	NewsTimelineAdapter adapter;
	
	TextView navigationDate;
	
	// The stored activity is replaced in onCreate by getActivity.
	public NewsTimelineFragment(MainTimelineActivity parentActivity) {
		parent = parentActivity;
	}
	
	// The system recreates a restored fragment through this constructor; onCreate sets parent.
	public NewsTimelineFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the host activity to be a MainTimelineActivity; the cast fails otherwise.
		parent = (MainTimelineActivity)getActivity();
		datasource = ((MyApplication)(getActivity().getApplication())).getDataSource();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_news_timeline, null);
		
		newsTimeline = (BounceListView)rootView.findViewById(R.id.news_timeline);

		back = rootView.findViewById(R.id.back);
		navigationDate = (TextView)rootView.findViewById(R.id.navigationDate);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(parent != null) {
					parent.toggle();
				}
			}
		});
		
		Display display = this.getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Full display height in pixels; the adapter derives row height from it.
		int height = size.y;
		
		loadTimeline(height);
		
		return rootView;
	}
	
	private void loadTimeline(int height) {
		// This list object is shared with the adapter; the callbacks below clear and refill it,
		// then notify the adapter.
		news = datasource.getNewsTimeline();
		adapter = new NewsTimelineAdapter(getActivity(), news, newsTimeline, height);
		adapter.setNavigationUpdateTask(new NavigationDateUpdateTask() {
			
			@Override
			public void onDateUpdate(String dateString) {
				navigationDate.setText(dateString);
			}
		});
		newsTimeline.setAdapter(adapter);
		// The adapter also listens to scrolling, which drives the fading, the date and the paging.
		newsTimeline.setOnScrollListener(adapter);
		
		
		
		// The first page is stored and shown before page 2 is requested.
		String requestPath = Util.getRequestHost("posts/");
		NewsTimelineFetcher fetcher = new NewsTimelineFetcher(requestPath);
		fetcher.fetchData(new TimelineCallback() {
			
			@Override
			public void onTimelineReady(List<NewsTimelineItem> timeline) {
				System.out.println("shit"+timeline.size());
				for(NewsTimelineItem item: timeline) {
					datasource.insertArticle(item);
				}
				news.clear();
				news.addAll(datasource.getNewsTimeline());
				adapter.notifyDataSetChanged();
				
				// The path ends with a slash, as the adapter's page requests do.
				String requestPath = Util.getRequestHost("posts/page/2/");
				NewsTimelineFetcher fetcher = new NewsTimelineFetcher(requestPath);
				fetcher.fetchData(new TimelineCallback() {
					
					@Override
					public void onTimelineReady(List<NewsTimelineItem> timeline) {
						for(NewsTimelineItem item: timeline) {
							datasource.insertArticle(item);
						}
						news.clear();
						news.addAll(datasource.getNewsTimeline());
						adapter.notifyDataSetChanged();
						// The footer is hidden once page 2 is in.
						newsTimeline.showFooter(false);
						newsTimeline.scrollListBy(0);
					}
				});
			}
		});
	}
	
	// Lets the adapter report a formatted date without holding the date view.
	public interface NavigationDateUpdateTask {
		public void onDateUpdate(String dateString);
	}
}
