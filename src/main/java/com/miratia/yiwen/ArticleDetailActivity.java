/*
 * Shows one news item, passed in the launching intent as JSON, with its article body, tags,
 * author, time, related items and official link, and offers save and share actions. onCreate
 * parses the item, wires the views, then calls setupArticle twice: first with the copy in the
 * local data source, then again when ArticleFetcher reports back. setupArticle merges each result
 * into the shared newsArticle field, which the save, share and popup code read later. The share
 * button opens a popup whose buttons are all routed through popMenuOnClickListener.
 */
package com.miratia.yiwen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.miratia.yiwen.data.Article;
import com.miratia.yiwen.data.ArticleDataSource;
import com.miratia.yiwen.data.NewsTimelineItem;
import com.miratia.yiwen.network.ArticleCallback;
import com.miratia.yiwen.network.ArticleFetcher;
import com.miratia.yiwen.util.OnSwipeTouchListener;

import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class ArticleDetailActivity extends SherlockActivity{
	/**
	 * Extra key under which the NewsTimelineItem travels as a JSON string; the related-item clicks
	 * reuse it to open another instance of this activity.
	 */
	public static final String INTENT_KEY = "com.miratia.yiwen.newsItem";
	NewsTimelineItem newsItem;
	TextView titleView, companyView, articleView, tagsView;
	ImageView imgView;
	ImageView indiatorView;
	ScrollView articleWrapper;
	/**
	 * Article currently on screen; the first setupArticle call in onCreate makes it non-null, and
	 * it is replaced, not cleared, on later calls.
	 */
	Article newsArticle;
	DisplayImageOptions options;
	View firstRelativeArticle, secondRelativeArticle;
	TextView author, timestamp;
	TextView officalLink; 
	ArticleDataSource datasource;
	OnClickListener popMenuOnClickListener;
	/**
	 * Recreated on every tap of the share button and kept here so that popMenuOnClickListener can
	 * dismiss it.
	 */
	PopupWindow popup;
	/**
	 * Screen width in pixels, measured in onCreate and used as the popup width.
	 */
	int width = 0;
	
	/**action bar*/
	View actionBar;
	View back, share;
	boolean showActionBar = true;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		datasource = ((MyApplication)getApplication()).getDataSource();
		setContentView(R.layout.fragment_article_details);
		setupActionBar();
		// The item extra is required: every later step reads fields of newsItem.
		String itemStr = getIntent().getStringExtra(INTENT_KEY);
		newsItem = JSON.parseObject(itemStr, NewsTimelineItem.class);
		titleView = (TextView)findViewById(R.id.article_title);
		imgView   = (ImageView)findViewById(R.id.article_image);
		companyView = (TextView)findViewById(R.id.article_company);
		articleView = (TextView)findViewById(R.id.article_content_text);
		tagsView    = (TextView)findViewById(R.id.article_tags);
		firstRelativeArticle = findViewById(R.id.first_relative);
		secondRelativeArticle = findViewById(R.id.second_relative);
		author      = (TextView)findViewById(R.id.author);
		timestamp   = (TextView)findViewById(R.id.timestamp);
		officalLink = (TextView)findViewById(R.id.offical_link);
		// Empty or failed image URIs fall back to a stock play icon, and bitmaps are cached in
		// memory and on disk; RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(android.R.drawable.ic_media_play)
		.showImageOnFail(android.R.drawable.ic_media_play).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		setupActionBar();
		
		titleView.setText(newsItem.getTitle());
		companyView.setText(newsItem.getCompany());
		// The item's own image is loaded at once, so the header shows before any article arrives;
		// setupArticle may later load the article's image into the same view.
		if(!Util.emptyString(newsItem.getImage())){
			ImageLoader.getInstance().loadImage(newsItem.getImage(), options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					imgView.setImageBitmap(loadedImage);
				}
			});
		}
		
		/** action bar */
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		
		actionBar = findViewById(R.id.actionbar_wrapper);
		
		articleWrapper = (ScrollView)findViewById(R.id.article_wrapper);
		// A right swipe on the scrolling article behaves like the back button.
		articleWrapper.setOnTouchListener(new OnSwipeTouchListener(this){
			@Override
			public void onSwipeRight(){
				onBackPressed();
			}
		});
	
		// The stored copy is shown first; if none is stored, setupArticle builds a blank Article
		// filled only from the item's fields.
		setupArticle( datasource.getArticle(newsItem.getUrl()) );
		
		/** fetch the article, falling back to the stored copy */
		ArticleFetcher fetcher = new ArticleFetcher ( newsItem.getUrl() );
		fetcher.fetchData( new ArticleCallback() {
			
			@Override
			public void onArticleReady(Article article) {
				if(article != null){
					// The fetched article is stored before it is shown; if insertArticle throws,
					// setupArticle is skipped and the screen keeps its earlier content.
					try{
						datasource.insertArticle(article);
						setupArticle(article);
					}catch(Exception e){}
				}else{
					// A null fetch result falls back to the stored copy again.
					setupArticle(datasource.getArticle(newsItem.getUrl()) );
				}
			}
		});
		
		// Shared by every popup button and told apart by view id; it is created at the end of
		// onCreate, before any share tap can reach it.
		popMenuOnClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The SDK is initialised on each tap, before any getPlatform call.
				ShareSDK.initSDK(getApplication());
				switch(v.getId()){
				case R.id.action_cancel:
					popup.dismiss();
					break;
				case R.id.local_save:
					if(newsArticle != null){
						// Flips the saved flag and persists it; the popup's save button label
						// follows this flag the next time the popup opens.
						newsArticle.setSaved ( !newsArticle.isSaved() );
						datasource.saveArticle(newsArticle);
					}
					break;
				case R.id.share_to_wxfriend:
					Platform.ShareParams py = new Platform.ShareParams();
					// Share text is "company:title"; String.valueOf turns a null company into the
					// text "null".
					py.setText( new StringBuilder(String.valueOf(newsArticle.getCompany())).append(":").append(newsArticle.getTitle()).toString()  );
		            py.setUrl(newsArticle.getUrl());
		            py.setImageUrl(newsArticle.getImage());
		            py.setShareType(4);
					Platform wxFriend = ShareSDK.getPlatform(Wechat.NAME);
					wxFriend.setPlatformActionListener(new PlatformActionListener(){

						@Override
						public void onError(Platform platform, int arg1, Throwable throwable) {
							throwable.printStackTrace();
							Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onComplete(Platform platform, int action, HashMap<String, Object> arg2) {
							Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();		
						}

						@Override
						public void onCancel(Platform platform, int action) {
							System.out.println("shit");
						}});
					wxFriend.share(py);
					break;
				case R.id.share_to_wxtimeline:
					Platform.ShareParams mm = new Platform.ShareParams();
					mm.setText( new StringBuilder(String.valueOf(newsArticle.getCompany())).append(":").append(newsArticle.getTitle()).toString()  );
					mm.setTitle( new StringBuilder(String.valueOf(newsArticle.getCompany())).append(":").append(newsArticle.getTitle()).toString() );
		            mm.setUrl(newsArticle.getUrl());
		            mm.setImageUrl(newsArticle.getImage());
		            mm.setShareType(4);
					Platform wxTimeline = ShareSDK.getPlatform(WechatMoments.NAME);
					wxTimeline.setPlatformActionListener(new PlatformActionListener(){

						@Override
						public void onError(Platform platform, int arg1, Throwable throwable) {
							throwable.printStackTrace();
						}

						@Override
						public void onComplete(Platform platform, int arg1,
								HashMap<String, Object> arg2) {
						}

						@Override
						public void onCancel(Platform platform, int arg1) {
						}});
					wxTimeline.share(mm);
					popup.dismiss();
					break;
				case R.id.share_to_sina:
					Platform.ShareParams sp = new Platform.ShareParams();
					// Weibo gets no separate URL parameter, so the article URL is appended to the
					// text.
					sp.setText( new StringBuilder(String.valueOf(newsArticle.getCompany())).append(":").append(newsArticle.getTitle()).append("? ")
					.append(newsArticle.getUrl()).toString()  );
		            sp.setImageUrl(newsArticle.getImage());
					Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
					weibo.setPlatformActionListener(new PlatformActionListener(){

						@Override
						public void onError(Platform platform, int arg1, Throwable throwable) {
							throwable.printStackTrace();
						}

						@Override
						public void onComplete(Platform platform, int arg1,
								HashMap<String, Object> arg2) {
							
						}

						@Override
						public void onCancel(Platform platform, int arg1) {
							
						}});
					weibo.share(sp);
					popup.dismiss();
					break;
				default:
					break;
				}
				// Runs after every case, so any button tap closes the popup.
				popup.dismiss();
			}
		};
	}
	
	
	
	/**
	 * Merges a loaded article into newsArticle and redraws the screen from it. With a non-null
	 * argument and an existing newsArticle, the old saved flag is copied over so that a refresh
	 * does not reset it. With a null argument, the current article is kept, or a new empty one is
	 * made on the first call. In both cases the title, company, tags and URL are then taken from
	 * newsItem, so the launching item always wins over the loaded data for these fields.
	 */
	private void setupArticle ( Article article ) {
		if(newsArticle != null ){
			if(article != null){
				article.setSaved(newsArticle.isSaved());
			}
		}else{
			newsArticle = new Article();
		}
		
		if(article != null){
			newsArticle = article;
		}
		newsArticle.setTitle(newsItem.getTitle());
		newsArticle.setCompany(newsItem.getCompany());
		newsArticle.setTags(newsItem.getTags());
		newsArticle.setUrl(newsItem.getUrl());
		
		if(!Util.emptyString(newsArticle.getImage())){
			ImageLoader.getInstance().loadImage(newsArticle.getImage(), options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					imgView.setImageBitmap(loadedImage);
				}
			});
		}

		// The body is rendered as HTML from the filtered text, but only when the raw article text
		// is non-empty; otherwise the previous text stays.
		if(!Util.emptyString(newsArticle.getArticle())){
			articleView.setText(Html.fromHtml(newsArticle.getFilteredArticle()));
		}
		
		SpannableStringBuilder ssb = setupTags(newsArticle.getTags());
		if(ssb != null){
			tagsView.setMovementMethod(LinkMovementMethod.getInstance());
			tagsView.setText(ssb, TextView.BufferType.SPANNABLE);
		}
		
		
		if( newsArticle.getAuthor() != null ){
			author.setText(newsArticle.getAuthor().getAuthorName());
		}
		if( newsArticle.getCreatedAt() != null){
			timestamp.setText(Util.getArticleTimestamp(newsArticle.getCreatedAt()));
		}
		// Shows at most two related items, each opening a new instance of this activity; the views
		// are hidden when the list is null or empty.
		if(newsArticle.getRelativeNewsItems()!=null && newsArticle.getRelativeNewsItems().size() > 0){
			List<NewsTimelineItem> relatives = newsArticle.getRelativeNewsItems();
			final NewsTimelineItem first = relatives.get(0);
			firstRelativeArticle.setVisibility(View.VISIBLE);
			((TextView)firstRelativeArticle.findViewById(R.id.first_relative_title)).setText( first.getTitle() );
			((TextView)firstRelativeArticle.findViewById(R.id.first_reltaive_company)).setText( first.getCompany() );
			firstRelativeArticle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The related item is serialised under INTENT_KEY, the same way onCreate
					// expects it.
					String itemStr = JSON.toJSONString(first);
					Intent intent = new Intent(ArticleDetailActivity.this, ArticleDetailActivity.class);
					intent.putExtra(ArticleDetailActivity.INTENT_KEY , itemStr);
					startActivity(intent);
					overridePendingTransition(R.drawable.slide_in_right, R.drawable.slide_out_left);
				}
			});
			if(newsArticle.getRelativeNewsItems().size() > 1){
				secondRelativeArticle.setVisibility(View.VISIBLE);
				final NewsTimelineItem second = relatives.get(1);
				((TextView)secondRelativeArticle.findViewById(R.id.second_relative_title)).setText( second.getTitle() );
				((TextView)secondRelativeArticle.findViewById(R.id.second_reltaive_company)).setText( second.getCompany() );
				secondRelativeArticle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String itemStr = JSON.toJSONString(second);
						Intent intent = new Intent(ArticleDetailActivity.this, ArticleDetailActivity.class);
						intent.putExtra(ArticleDetailActivity.INTENT_KEY , itemStr);
						startActivity(intent);
						overridePendingTransition(R.drawable.slide_in_right, R.drawable.slide_out_left);
					}
				});
			}else{
				secondRelativeArticle.setVisibility(View.GONE);
			}
		}else{
			firstRelativeArticle.setVisibility(View.GONE);
			secondRelativeArticle.setVisibility(View.GONE);
		}
		
		// The link view is hidden when there is no official link; a tap opens its URL with an
		// ACTION_VIEW intent.
		if(newsArticle.getOfficalLink()!=null){
			officalLink.setVisibility(View.VISIBLE);
			officalLink.setText ( newsArticle.getOfficalLink().getLinkDoc() );
			officalLink.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(newsArticle.getOfficalLink().getLinkUrl()));
					startActivity(i);
				}
			});
		}else{
			officalLink.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}
	
	/**
	 * Builds the text " #" + tag + " #" + tag... and makes each "#tag" clickable, opening
	 * TagTimelineActivity. It returns null for a null or empty list, and the caller then leaves
	 * the tags view untouched. The offsets assume this layout: for tags "ab" and "c" the text "
	 * #ab #c" gets spans [1,4) and [5,7), because each pass skips one space and covers '#' plus
	 * the tag.
	 */
	private SpannableStringBuilder setupTags( List<String> tags ){
		SpannableStringBuilder ssb = null; 
		if(tags!=null && !tags.isEmpty()){
			ssb = new SpannableStringBuilder(" #" + Util.joinCollection(tags, " #") );
			int idx1 = 0, idx2 = 0;
			for(final String tag:tags){
				idx1 = idx1 + 1;
				idx2 = idx1 + 1 + tag.length();
				ssb.setSpan(new ClickableSpan() {          
                    @Override
                    public void onClick(View textView) {
                    	Intent i = new Intent(ArticleDetailActivity.this, TagTimelineActivity.class);
                    	// The tapped tag is passed to the tag timeline under "com.miratia.tag".
                    	i.putExtra("com.miratia.tag", tag);
                    	startActivity(i);
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                    	// Draws the tag without an underline and in a fixed opaque colour instead
                    	// of the default link style.
                    	ds.setUnderlineText(false);
                    	ds.setARGB(255, 25, 172, 162);
                    }
                }, idx1, idx2, 0);
				// The next span starts at this end, and the leading +1 of the next pass skips the
				// separating space.
				idx1 = idx2;
			}
		}
		return ssb;
	}
	
	/**
	 * Hides the library action bar and uses the layout's own back and share views instead. The
	 * share tap builds a fresh popup each time and hooks its buttons to popMenuOnClickListener.
	 */
	private void setupActionBar(){
		share = findViewById(R.id.share);
		share.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				View convertView = LayoutInflater.from(ArticleDetailActivity.this).inflate(R.layout.popup_layout, null); 
				Button shareSave =  (Button)convertView.findViewById(R.id.local_save);
				// The label is chosen from the current saved flag; newsArticle is already set here
				// because onCreate calls setupArticle before any tap can happen.
				if(newsArticle.isSaved()){
					shareSave.setText(getResources().getString(R.string.unsave));
				}else{
					shareSave.setText( getResources().getString(R.string.saved_timeline) );
				}
				
				shareSave.setOnClickListener(popMenuOnClickListener);
				convertView.findViewById(R.id.share_to_sina).setOnClickListener(popMenuOnClickListener);
				convertView.findViewById(R.id.share_to_wxfriend).setOnClickListener(popMenuOnClickListener);
				convertView.findViewById(R.id.share_to_wxtimeline).setOnClickListener(popMenuOnClickListener);
				convertView.findViewById(R.id.action_cancel).setOnClickListener(popMenuOnClickListener);
				popup = new PopupWindow( ArticleDetailActivity.this );
				popup.setContentView(convertView);  
				popup.setWidth(width);
				popup.setHeight(800);
				popup.setFocusable(true);
				// Shown at the bottom of the screen, centred horizontally, at full screen width.
				popup.showAtLocation(convertView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		getSupportActionBar().hide();
		back = findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reverse slide, matching the right-to-left slide used when a related item opens.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	
	/**
	 * Sends "company:title url" as plain text through a generic ACTION_SEND intent.
	 */
	private void onShare(){
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, 
				new StringBuilder(String.valueOf(newsArticle.getCompany())).append(":").append(newsArticle.getTitle()).append(" ").append(newsArticle.getUrl()).toString());
		sendIntent.setType("text/plain");
		startActivity(sendIntent);		
	}
}
