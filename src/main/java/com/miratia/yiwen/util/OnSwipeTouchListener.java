/*
 * Detects a rightward swipe by keeping the raw screen position at ACTION_DOWN and comparing it
 * with the position at ACTION_UP; callers subclass it and override onSwipeRight.
 */
package com.miratia.yiwen.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Calls onSwipeRight when a touch moves right further than it moves up or down, by at least
 * SWIPE_DISTANCE_DP. It only watches: the view under it still scrolls and takes taps.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

	static final int SWIPE_DISTANCE_DP = 80;

	final float swipeDistance;

	float downX, downY;

	public OnSwipeTouchListener(Context context) {
		// Converts dp to pixels, e.g. 80 dp at density 2.0 gives 160 px.
		swipeDistance = SWIPE_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getRawX() - downX;
			float dy = event.getRawY() - downY;
			// The threshold applies only to a rightward move: a leftward move has a negative dx
			// and never fires.
			if(dx >= swipeDistance && Math.abs(dx) > Math.abs(dy)) {
				onSwipeRight();
			}
			break;
		}
		return false;
	}

	public void onSwipeRight() {
	}
}
