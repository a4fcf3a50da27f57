/*
 * Sets up the cloud SDK, the image loader and one ArticleDataSource for the process. Screens cast
 * their Application to this class and call getDataSource to share that open source.
 */
package com.miratia.yiwen;

import android.app.Application;

import com.avos.avoscloud.AVOSCloud;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.miratia.yiwen.data.ArticleDataSource;

public class MyApplication extends Application {

	ArticleDataSource datasource;
	
 	/**
 	 * Runs before any activity. It opens the one data source that the screens and adapters
 	 * get through getDataSource.
 	 */
 	@Override
	public void onCreate() {
		super.onCreate();
	
		// Set up before any activity makes cloud calls.
		AVOSCloud.initialize(this,"YOUR_APP_ID","YOUR_APP_KEY");
		
		//init image loader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)  
        .threadPriority(3)
        .denyCacheImageMultipleSizesInMemory()  
        .diskCacheSize(50 * 1024 * 1024)
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .build();  
       // With LIFO order the most recently requested images load first; the cache holds up to 50
       // MB on disk and one size per image in memory.
       ImageLoader.getInstance().init(config);
       
       	datasource = new ArticleDataSource(this);
       	datasource.open();
	}
	 	
	public ArticleDataSource getDataSource() {
		return datasource;
	}
	 	
 	
 	@Override
 	public void onTerminate() {
 		super.onTerminate();
 		// Closes the source opened in onCreate.
 		datasource.close();
 	}
}
