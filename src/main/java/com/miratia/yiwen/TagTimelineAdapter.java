/*
 * Feeds the tag timeline list. Position 0 is a header showing the tag text and the first item's
 * image, and each later position is one news row that opens the article detail screen. The same
 * object listens to scrolling: onScroll records the last visible position and shows the parent's
 * footer near the end, and onScrollStateChanged starts loadMoreData, guarded by the loading flag.
 * A fetched page is merged into the shared timeline list, with urlSet skipping URLs already
 * present, and then the list is refreshed.
 */
package com.miratia.yiwen;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miratia.yiwen.data.NewsTimelineItem;
import com.miratia.yiwen.network.NewsTimelineFetcher;
import com.miratia.yiwen.network.TimelineCallback;
import com.miratia.yiwen.view.BounceListView;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TagTimelineAdapter extends BaseAdapter implements AbsListView.OnScrollListener{
	Context mContext;
	String tag;
	List<NewsTimelineItem> timeline;
	/**
	 * Holds the URLs already in timeline, so a page that overlaps the previous one adds no
	 * duplicate rows.
	 */
	HashSet<String> urlSet;
	BounceListView parent;
	/**
	 * True while a page request is in flight; compareAndSet lets only one request start, and the
	 * fetch callback resets it.
	 */
	AtomicBoolean loading = new AtomicBoolean(false);
	/**
	 * One past the last visible list position, taken from the latest onScroll; the header row is
	 * counted.
	 */
	int lastItem;
	boolean loadingMore;
	public TagTimelineAdapter(Context context, String tag, List<NewsTimelineItem> news, 
			BounceListView parent, boolean loadingMore){
		mContext = context;
		this.tag = tag;
		this.timeline = news;
		this.loadingMore = loadingMore;
		urlSet = new HashSet<String>();
		for(NewsTimelineItem item : this.timeline){
			urlSet.add(item.getUrl());
		}
		this.parent = parent;
	}
	
 // position 0 is the tag header, which shows the first news item's image
 @Override
 public int getCount() {
  // An empty list gives 0 rows, so no lone header shows. Otherwise there is one extra row for the
  // header, e.g. 5 items give 6 rows.
  return (timeline.size() > 0) ? (timeline.size()+1): 0;
 }
 
 @Override
 public NewsTimelineItem getItem(int position) {
	 // Positions 0 and 1 both map to timeline[0]: the header borrows the first item's image, and
	 // row 1 shows that item as news. For example, position 3 returns timeline.get(2).
	 return (position >= 1)?timeline.get(position-1):timeline.get(position);
 }
 
 @Override
 public long getItemId(int position) {
	 return position;
 }
 
 @Override
 public int getItemViewType(int position){
	 // Must agree with getViewTypeCount, so that a recycled convertView always comes from the same
	 // layout kind.
	 return (position == 0) ? 0 : 1;
 }
 
 @Override
 public int getViewTypeCount(){
	 return 2;
 }
 
 @Override
 public View getView(int position, View convertView, ViewGroup parent) {
	  ViewHolder holder;
	  final NewsTimelineItem item = getItem(position);
	  int viewType = getItemViewType(position);
	  switch(viewType){
	  case 0:
		  if (convertView == null) {
			  convertView = LayoutInflater.from(mContext).inflate(
					  R.layout.item_tag_timeline_first_news, null);
			  holder = new ViewHolder();
			  holder.timelineTag = (TextView) convertView.findViewById(R.id.tag_timeline_tag);
			  holder.newsImg = (ImageView) convertView.findViewById(R.id.news_image);
			  convertView.setTag(holder);
		  }
		  else {
			  holder = (ViewHolder) convertView.getTag();
		  }
		  
		  holder.timelineTag.setText(tag);
		  ImageLoader.getInstance().displayImage(item.getImage(), holder.newsImg);
		  break;
	  case 1:
		  if (convertView == null) {
			  convertView = LayoutInflater.from(mContext).inflate(
					  R.layout.item_tag_timeline, null);
			  holder = new ViewHolder();
			  holder.newsTitle = (TextView) convertView
					  .findViewById(R.id.news_title);
			  holder.newsCompany = (TextView) convertView
					  .findViewById(R.id.news_company);
			  convertView.setTag(holder);
		  }
		  else {
			  holder = (ViewHolder) convertView.getTag();
		  }
		  holder.newsTitle.setText(item.getTitle());
		  holder.newsCompany.setText(item.getCompany());
		  // The listener is set on each bind so it captures this position's item, not the item a
		  // recycled view showed before.
		  convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item travels as a JSON string under the detail screen's own key.
				String itemStr = JSON.toJSONString(item);
				Intent intent = new Intent(mContext, ArticleDetailActivity.class);
				intent.putExtra(ArticleDetailActivity.INTENT_KEY, itemStr);
				mContext.startActivity(intent);
			}
		});
		  break;
	  }
	  return convertView;
 }
 /**
  * Caches looked-up views per row. The header fills timelineTag and newsImg, news rows fill
  * newsTitle and newsCompany, and the other fields stay null.
  */
 class ViewHolder {
	  TextView newsTitle;
	  TextView newsCompany;
	  TextView timelineTag;
	  ImageView newsImg;
	 }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(loadingMore){
			// Counts the header row: with 10 items (11 rows), seeing rows 6 to 10 gives lastItem
			// 11, which meets size-2 = 8 and shows the footer.
			lastItem = firstVisibleItem + visibleItemCount;
			if(lastItem >= timeline.size()-2){
				parent.showFooter(true);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING){
			// A load starts only when scrolling stops or flings with lastItem at least size-1;
			// e.g. 10 items need lastItem of 9 or more.
			if(lastItem >= timeline.size()-1 && loading.compareAndSet(false, true)){
				loadMoreData();
			}
		}
	}
	
	private void loadMoreData(){
		System.out.println("fuck");
		// The page number assumes five items per page, so 10 items request page 3.
		// tag.substring(1) drops the '#' that the activity added.
		new NewsTimelineFetcher(Util.getRequestHost("tag/"+tag.substring(1)+"/page/"+
				(timeline.size()/5+1)+"/")).
		fetchData(new TimelineCallback() {
			@Override
			public void onTimelineReady(List<NewsTimelineItem> items) {
				for(NewsTimelineItem item : items){
					if(!urlSet.contains(item.getUrl())){
						urlSet.add(item.getUrl());
						timeline.add(item);
					}
				}
				// New items were appended to the same list the adapter reads, so a refresh is
				// enough to show them.
				notifyDataSetChanged();
				// Cleared only after the merge, so a scroll during the request cannot start a
				// second fetch.
				loading.set(false);
				parent.showFooter(false);
			}
		});
	}	
}
