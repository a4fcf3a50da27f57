/*
 * Builds the side menu: entries that open the saved-articles and about screens, a company count,
 * and an offline-download entry. The count first shows a persisted integer, is refreshed by the
 * cloud function "data" and saved back, and onMenuOpen counts the text up to the persisted value
 * from a worker thread through numberAnimationHandler. An offline run resets savedCount and
 * pending and requests three timeline pages, which all report to the shared callback. Each page
 * then adds its articles to pending, and answered restores the entry's listener when the run's
 * last answer arrives.
 */
package com.miratia.yiwen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVPersistenceUtils;
import com.avos.avoscloud.FunctionCallback;
import com.miratia.yiwen.data.Article;
import com.miratia.yiwen.data.ArticleDataSource;
import com.miratia.yiwen.data.NewsTimelineItem;
import com.miratia.yiwen.network.ArticleCallback;
import com.miratia.yiwen.network.ArticleFetcher;
import com.miratia.yiwen.network.NewsTimelineFetcher;
import com.miratia.yiwen.network.TimelineCallback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class MenuFragment extends SherlockFragment{

	View savedTimeline;
	
	TextView companies;
	
	/**
	 * Articles stored with a body during the current offline run; each run replaces it with a new
	 * counter.
	 */
	AtomicInteger savedCount;
	
	/**
	 * Answers the current run still waits for: three page answers plus one per article listed on
	 * the pages that have arrived.
	 */
	AtomicInteger pending;
	
	ArticleDataSource datasource;
	
	/**
	 * Setting key, read with KEYZONE as its zone, that holds the last company count received from
	 * the cloud.
	 */
	static final String KEY = "company";
	
	static final String KEYZONE = "com.miratia.yiwen";
	
	View offlineCache;
	
	View aboutUS;
	
	/**
	 * Created with no looper argument, so it runs on the thread that builds the fragment, not on
	 * sendThread; each message's what field is the number to show.
	 */
	Handler numberAnimationHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			companies.setText(String.valueOf(msg.what));
		}
		
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.left_menu_frag, container, false);
		
		savedTimeline = rootView.findViewById(R.id.menu_saved_timeline);
		companies = (TextView)rootView.findViewById(R.id.menu_company_stat);
		offlineCache = rootView.findViewById(R.id.offline_cache);
		aboutUS = rootView.findViewById(R.id.about_us);
		offlineCache.setOnClickListener(offlineAction);
		datasource = ((MyApplication)getActivity().getApplication()).getDataSource();
		aboutUS.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				aboutUS();
			}
		});
		
		
		// Shows the last saved count, or 0 when none has been saved yet, until the cloud call
		// below returns.
		Integer companyCount = AVPersistenceUtils.sharedInstance().getPersistentSettingInteger(KEYZONE, KEY, 0);
		companies.setText(companyCount.toString());
		
		
		savedTimeline.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getActivity(), SavedTimelineActivity.class);
				startActivity(i);
			}
		});
		
		
		// The result map must hold an Integer under "companies"; the casts below fail for any
		// other type.
		AVCloud.callFunctionInBackground("data", null, new FunctionCallback<Map<String, Object>>() {
			@Override
		       public void done(Map<String, Object> data, AVException e) {
		           if (e == null) {
		        	   companies.setText(((Integer)data.get("companies")).toString());
		        	   AVPersistenceUtils.sharedInstance().savePersistentSettingInteger(KEYZONE, KEY, ((Integer)data.get("companies")));
		           } else {
		        	   // On failure the persisted count stays on screen.
		        	   e.printStackTrace();
		           }
		       }
		});
		
		return rootView;
	}
	
	Thread sendThread;
	
	/**
	 * While a counting thread runs the field is non-null and calls start nothing; the thread
	 * clears it at its end. With a saved count of 200 it posts 201 messages, 0 through 200, about
	 * 10 ms apart, so the count-up takes roughly 2 s.
	 */
	public void onMenuOpen() {
		if(sendThread == null) {
			sendThread = new Thread() {
				public void run() {
					// Read on each run, so a count that the cloud callback saved after the menu
					// was built is used here.
					int toValue = AVPersistenceUtils.sharedInstance().getPersistentSettingInteger(KEYZONE, KEY, 0);
					// count up the company number on screen
					for(int i = 0; i <= toValue; i++) {
						numberAnimationHandler.sendEmptyMessage(i);
						try {
							sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					sendThread = null;
				}
			};
			sendThread.start();
		}
		System.out.println("devuser01");
	}
	
	/**
	 * Kept in a field so the same listener can be reattached after a run.
	 */
	OnClickListener offlineAction = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			offlineCache();
			// Removed so more taps cannot start another download. The article callback restores it
			// once 14 articles are saved, and answered() once the whole run has answered.
			offlineCache.setOnClickListener(null);
		}
	};
	
	
	
	TimelineCallback callback = new TimelineCallback() {
		
		@Override
		public void onTimelineReady(List<NewsTimelineItem> timeline) {
			// The page's articles join the answers that its run waits for.
			final AtomicInteger run = pending;
			// With 3 pages of 5 items the run counts 3 + 15 = 18 answers. Adding the page's items
			// before its own answer at the end of this method keeps the count above zero while the
			// article fetches are still being started.
			run.addAndGet(timeline.size());
			for(final NewsTimelineItem item : timeline) {
				datasource.insertArticle(item);
				new ArticleFetcher(item.getUrl()).fetchData(new ArticleCallback() {
					
					@Override
					public void onArticleReady(Article article) {
						try {
							// A null article is neither stored nor counted, but it still answers
							// the run below.
							if(article != null) {
								datasource.insertArticle(article);
								int current = savedCount.incrementAndGet();
								// With >= the toast and listener reset happen for the 14th and
								// every later article; with 15 articles the toast shows twice.
								if(current >= 14) {
									Toast.makeText(getActivity(), "成功离线下载最新文章", Toast.LENGTH_SHORT).show();
									offlineCache.setOnClickListener(offlineAction);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Outside the try, so an article whose insert throws still counts as
						// answered.
						answered(run);
					}
				});
			}
			answered(run);
		}
	};
	
	/**
	 * Counts one answer, of a page or an article, off its run. Once all have answered the entry
	 * works again, also when a page failed or fewer than 14 articles arrived.
	 */
	private void answered(AtomicInteger run) {
		// Reaches zero once per run, on that run's last answer.
		if(run.decrementAndGet() == 0) {
			offlineCache.setOnClickListener(offlineAction);
		}
	}
	
	private void offlineCache() {
		Toast.makeText(getActivity(), "开始离线下载", Toast.LENGTH_SHORT).show();
		// Both counters are replaced before the requests start, so every callback of this run sees
		// the new ones.
		savedCount = new AtomicInteger(0);
		// One answer per page request below.
		pending = new AtomicInteger(3);
		new NewsTimelineFetcher(Util.getRequestHost("posts/")).fetchData(callback);
		new NewsTimelineFetcher(Util.getRequestHost("posts/page/2")).fetchData(callback);
		new NewsTimelineFetcher(Util.getRequestHost("posts/page/3")).fetchData(callback);
	}
	
	private void aboutUS() {
		Intent intent = new Intent(getActivity(), AboutUSActivity.class);
		getActivity().startActivity(intent);
	}
}
