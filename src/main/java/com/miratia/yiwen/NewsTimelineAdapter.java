/*
 * Feeds a BounceListView from a list of timeline items plus one leading row at position 0, each
 * row a quarter of the usable screen height. As the list scrolls, every visible row and its three
 * colour indicators fade by the row's distance from the top, and the date of the row near the top
 * goes to the NavigationDateUpdateTask. When the end is reached and scrolling stops, loadMoreData
 * fetches the next page, stores it and refills news from the data source. The loading flag keeps
 * one such request open at a time.
 */
package com.miratia.yiwen;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.miratia.yiwen.NewsTimelineFragment.NavigationDateUpdateTask;
import com.miratia.yiwen.data.ArticleDataSource;
import com.miratia.yiwen.data.NewsTimelineItem;
import com.miratia.yiwen.network.NewsTimelineFetcher;
import com.miratia.yiwen.network.TimelineCallback;
import com.miratia.yiwen.view.BounceListView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint("NewApi")
public class NewsTimelineAdapter extends BaseAdapter implements OnScrollListener{

	/**
	 * The caller's own list; it is cleared and refilled in place, so the fragment that holds it
	 * sees the same contents.
	 */
	List<NewsTimelineItem> news;
	
	Context mContext;
	
	BounceListView parent;
	
	int firstItem;
	/**
	 * One past the last visible position from the latest onScroll; reaching news.size() means the
	 * final row is visible.
	 */
	int lastItem;
	
	int screenHeight;
	
	ArticleDataSource datasource;
	
	/**
	 * Set by compareAndSet when a load starts and cleared only in that load's callback.
	 */
	AtomicBoolean loading = new AtomicBoolean(false);
	
	NavigationDateUpdateTask task;
	
	public NewsTimelineAdapter(Context context, List<NewsTimelineItem> timeline, BounceListView p, int height) {
		mContext = context;
		news = timeline;
		datasource = ((MyApplication)context.getApplicationContext()).getDataSource();
		parent = p;
		// Row height comes from this value: a height of 1280 gives 1240, so each row is 310 px
		// tall.
		screenHeight = height - 40;
	}
	
	public int getCount() {
		// One extra for the leading row at position 0.
		return news.size() + 1;
	}

	public NewsTimelineItem getItem(int position) {
		// Position 0 gets a new empty item; position n shows news entry n - 1.
		return position == 0 ? new NewsTimelineItem() : news.get(position - 1);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final NewsTimelineItem item = getItem(position);
		
		ViewHolder holder = null;
		
		if(null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_news, null);
			holder = new ViewHolder();
			
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.company = (TextView) convertView.findViewById(R.id.news_company);
			holder.green = convertView.findViewById(R.id.green_indiator);
			holder.orange = convertView.findViewById(R.id.orange_indiator);
			holder.blue = convertView.findViewById(R.id.blue_indiator);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		ViewGroup.LayoutParams params = convertView.getLayoutParams();
		// A row inflated without a parent has no layout params, so the quarter height applies only
		// once the list has attached the row and reuses it.
		if(params != null) {
			params.height = screenHeight / 4;
		}
		
		if(item != null) {
			holder.title.setText(item.getTitle());
			
			// Both branches set visibility because a recycled row may carry the other state.
			if(Util.emptyString(item.getCompany())) {
				holder.company.setVisibility(View.GONE);
			} else {
				holder.company.setVisibility(View.VISIBLE);
				holder.company.setText(item.getCompany());
			}
			
			
			
			// Set on every bind so a reused row opens the item it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The detail activity receives the item as a JSON string under its extra key.
					String itemStr = JSON.toJSONString(item);
					
					Intent i = new Intent(mContext, ArticleDetailActivity.class);
					i.putExtra(ArticleDetailActivity.INTENT_KEY, itemStr);
					mContext.startActivity(i);
					((Activity)mContext).overridePendingTransition(R.drawable.slide_in_right, R.drawable.slide_out_left);
				}
			});
		}
		
		return convertView;
	}

	public class ViewHolder{
		TextView title, company;
		View green, orange, blue;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// Child indexes count from the first visible row.
		for(int i = 0; i < visibleItemCount; i++) {
			View v = view.getChildAt(i);
			if(v != null) {
				int top = v.getTop();
				updateItemAlpha(v, top, v.getHeight());
			}
		}
		firstItem = firstVisibleItem;
		lastItem = firstVisibleItem + visibleItemCount;
		if(lastItem >= news.size()) {
			parent.showFooter(true);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// All three conditions are needed: idle state, end reached and no load running.
		// compareAndSet sets the flag in the same step, so a second idle event before the answer
		// starts nothing.
		if(	scrollState == OnScrollListener.SCROLL_STATE_IDLE &&
			lastItem >= news.size() &&
			loading.compareAndSet(false, true)) {
			
			loadMoreData();
		}
	}
	
	private void loadMoreData() {
		// Assumes 5 items per page: 10 stored items ask for page 3, and so do 14.
		int page = news.size() / 5 + 1;
		String request = Util.getRequestHost("posts/page/" + page);
		request += "/";
		NewsTimelineFetcher fetcher = new NewsTimelineFetcher(request);
		fetcher.fetchData(new TimelineCallback() {
			
			@Override
			public void onTimelineReady(List<NewsTimelineItem> timeline) {
				System.out.println("result return:" + timeline.size());
				for(NewsTimelineItem item: timeline) {
					datasource.insertArticle(item);
				}
				// The whole list is reloaded from the data source rather than the page being
				// appended, so order follows getNewsTimeline.
				news.clear();
				news.addAll(datasource.getNewsTimeline());
				notifyDataSetChanged();
				
				// No other load can start before this point.
				loading.set(false);
				
				parent.showFooter(false);
				
			}
		});
	}
	
	// fades the item and its color indicators depending on its distance from the top
	private void updateItemAlpha(View itemView, int offset, int itemHeight) {
		ViewHolder holder = (ViewHolder) itemView.getTag();
		
		if(holder != null) {
			// Bands are measured in row heights h. From 3h to 3.5h the row fades from 0.3 to 0:
			// with h = 300 and a top at 1000, alpha is 50 × 0.6 / 300 = 0.1. Rows whose top is at
			// 3.5h or lower keep their previous alpha.
			if(offset > 3 * itemHeight && offset < 3.5 * itemHeight) {
				holder.blue.setAlpha(0);
				holder.green.setAlpha(0);
				holder.orange.setAlpha(1);
				float alpha = (3.5F * itemHeight - (float)offset) * (0.6F) / itemHeight;
				itemView.setAlpha(alpha);
			}
			// Blue fades into orange, and alpha goes from 0.6 at 2h to 0.3 at 3h. With h = 300 and
			// a top at 750, blue and orange are 0.5 each and alpha is 0.45.
			if(offset > 2 * itemHeight && offset <= 3 * itemHeight) {
				holder.green.setAlpha(0);
				float blue = ((float)(3 * itemHeight - offset) * 1) / itemHeight;
				holder.blue.setAlpha(blue);
				float orange = ((float)(offset - 2 * itemHeight) * 1) / itemHeight;
				holder.orange.setAlpha(orange);
				float alpha = (3 * itemHeight - offset) * (0.3F) / itemHeight + (0.3F);
				itemView.setAlpha(alpha); 
			}
		
			// Green fades into blue, and alpha goes from 1.0 at h to 0.6 at 2h; a top at 450 with
			// h = 300 gives 0.5, 0.5 and 0.8. Each band meets the next at the same alpha, so the
			// fade has no jumps.
			if(offset > itemHeight && offset <= 2 * itemHeight) {
				holder.orange.setAlpha(0);
				float green = ((float)(2 * itemHeight - offset) * 1) / itemHeight;
				holder.green.setAlpha(green);
				float blue = ((float)(offset - 1 * itemHeight) * 1) / itemHeight;
				holder.blue.setAlpha(blue);
				float alpha = (float)(2 * itemHeight - offset) * (0.4F) / itemHeight + (0.6F);
				itemView.setAlpha(alpha); 
			}
			// Green only; alpha rises with the top offset, so a top at 150 with h = 300 gives 0.5.
			if(offset <= itemHeight) {
				holder.orange.setAlpha(0);
				holder.green.setAlpha(1);
				holder.blue.setAlpha(0);
				float alpha = (float)offset * 1 / (itemHeight);
				itemView.setAlpha(alpha);
			}
			
			// The row whose top lies between 0.5h and 1.5h sets the navigation date.
			// getPositionForView maps the row back to an adapter position, and position 0 yields
			// the empty item.
			if(offset <= 1.5 * itemHeight && offset >= 0.5 * itemHeight && task != null) {
				final NewsTimelineItem item = getItem(parent.getPositionForView(itemView));
				if(item.getCreatedAt() != null) {
					task.onDateUpdate(Util.getNavigationDateString(item.getCreatedAt()));
				}
			}
		}
	}
	
	public void setNavigationUpdateTask(NavigationDateUpdateTask task) {
		this.task = task;
	}
}
