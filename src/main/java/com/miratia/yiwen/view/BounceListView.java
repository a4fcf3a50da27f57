/*
 * Extends ListView with a capped overscroll distance, a progress-bar footer switched by
 * showFooter, and a single touch listener that is consulted before normal dispatch. The
 * constructor converts the bounce cap to pixels and hides the footer, so a new list shows no
 * indicator.
 */
package com.miratia.yiwen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A list that bounces a short way past either end, with a loading footer that the adapters show
 * while the next page is on its way. It has no header view, so list positions are the adapter's.
 */
public class BounceListView extends ListView {

	static final int MAX_BOUNCE_DP = 60;

	int maxBounce;

	ProgressBar footer;

	OnTouchListener touchListener;

	public BounceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxBounce = (int)(MAX_BOUNCE_DP * context.getResources().getDisplayMetrics().density);
		// Allows overscroll even when the content fits on screen, so short lists bounce too.
		setOverScrollMode(OVER_SCROLL_ALWAYS);
		// The footer's frame stays; the indicator inside it collapses to nothing when hidden.
		FrameLayout footerFrame = new FrameLayout(context);
		footer = new ProgressBar(context);
		footerFrame.addView(footer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
		// Passing false makes the footer unselectable, so it never reacts to taps as a row would.
		addFooterView(footerFrame, null, false);
		showFooter(false);
	}

	public void showFooter(boolean show) {
		footer.setVisibility(show ? VISIBLE : GONE);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Replaces only the vertical limit; e.g. at density 3.0 the list can travel 180 px past an
		// end.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxBounce, isTouchEvent);
	}

	/**
	 * The listener sees every touch of the list, also those that a tapped row takes, so that a
	 * swipe over the rows is noticed.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener l) {
		touchListener = l;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A listener that returns true swallows the event before the list or its rows see it.
		if(touchListener != null && touchListener.onTouch(this, ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
