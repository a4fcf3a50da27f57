/*
 * Fades in the launcher icon and then the company view, and 4 s after start opens
 * MainTimelineActivity with a fade and finishes itself. onStop drops the pending message and
 * onRestart posts it again.
 */
package com.miratia.yiwen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;

@SuppressLint("NewApi")
public class SplashScreen extends Activity {

	/**
	 * Any message leads to the main timeline; the handler runs on the main thread, where it was
	 * created.
	 */
	Handler dismissHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Intent i = new Intent(SplashScreen.this, MainTimelineActivity.class);
			startActivity(i);
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out); 
			// Finished so that going back from the timeline does not return here.
			SplashScreen.this.finish();
		}
	};

	View company, icon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		
		icon = findViewById(R.id.launcher_icon);
		company = findViewById(R.id.launcher_company);
		AlphaAnimation animation1 = new AlphaAnimation(0f,1f);
		animation1.setDuration(1500);
		animation1.setStartOffset(1000);
		animation1.setFillAfter(true);
		// Fill before keeps the view transparent during the offset, and fill after keeps it
		// opaque. The icon fades in from 1.0 s to 2.5 s, the company view from 1.5 s to 3.0 s.
		animation1.setFillBefore(true);
		icon.startAnimation(animation1);
		
		AlphaAnimation animation2 = new AlphaAnimation(0f,1f);
		animation2.setDuration(1500);
		animation2.setStartOffset(1500);
		animation2.setFillAfter(true);
		animation2.setFillBefore(true);
		company.startAnimation(animation2);

	
		// Fires 1 s after the second fade ends.
		dismissHandler.sendMessageDelayed(new Message(), 4000);
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		dismissHandler.sendMessageDelayed(new Message(), 4000);
	}
	
	// A splash that the user has left opens nothing; coming back to it waits the 4 s again.
	@Override
	protected void onStop() {
		super.onStop();
		// A null token removes every pending message and callback.
		dismissHandler.removeCallbacksAndMessages(null);
	}
}
