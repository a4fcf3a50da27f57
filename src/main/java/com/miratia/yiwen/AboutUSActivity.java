/*
 * Shows a static about screen with the action bar hidden; tapping the layout's back view calls
 * onBackPressed, so leaving behaves just like the system back key.
 */
package com.miratia.yiwen;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Shows the app name and one line about the app. The layout's own back view returns.
 */
public class AboutUSActivity extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		getSupportActionBar().hide();
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
