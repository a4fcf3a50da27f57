// Stand-in for the SlidingMenu library, written from its caller MainTimelineActivity; not the library's code.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a menu behind and the content above it. Open: the content is moved right so that only
 * the behind offset of it stays in view, and the menu is VISIBLE. Closed: the menu is INVISIBLE.
 */
public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View behind, above;
	private boolean open, dragging;
	private int touchMode, behindOffset, shadowWidth;
	private float fadeDegree, downX, downY;
	private Drawable shadow;
	private final int touchSlop;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Puts the view behind the content (used by SlidingFragmentActivity). */
	public void setMenu(View view) {
		if (behind != null) removeView(behind);
		behind = view;
		addView(view, 0);
		setOpen(open);
	}

	/** Puts the view above the menu (used by SlidingFragmentActivity). */
	public void setContent(View view) {
		if (above != null) removeView(above);
		above = view;
		addView(view);
		setOpen(open);
	}

	public void setTouchModeAbove(int mode) {
		touchMode = mode;
	}

	public void setBehindOffsetRes(int res) {
		behindOffset = getResources().getDimensionPixelSize(res);
		setOpen(open);
	}

	public void setShadowWidthRes(int res) {
		shadowWidth = getResources().getDimensionPixelSize(res);
		invalidate();
	}

	@SuppressWarnings("deprecation")
	public void setShadowDrawable(int res) {
		shadow = getResources().getDrawable(res);
		invalidate();
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
		setOpen(open);
	}

	/** Opens a closed menu and closes an open one. */
	public void toggle() {
		// The slide happens at once here, while the library's toggle() animates it.
		setOpen(!open);
	}

	private void setOpen(boolean o) {
		open = o;
		slide(o ? range() : 0);
	}

	/** How far the content moves right when the menu is open. */
	private int range() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private void slide(float x) {
		if (above != null) above.setTranslationX(x);
		if (behind != null) {
			int r = range();
			float fraction = r == 0 ? (open ? 1 : 0) : x / r;
			behind.setVisibility(open || x > 0 ? VISIBLE : INVISIBLE);
			behind.setAlpha(1 - fadeDegree * (1 - fraction));
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setOpen(open);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadow != null && above != null && shadowWidth > 0) {
			int left = (int) (above.getLeft() + above.getTranslationX());
			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}

	/** True once a move is a horizontal swipe: past the touch slop, and more across than down. */
	private boolean isSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		// Any mode other than full screen turns swiping off here, whereas the library's margin
		// mode (0) still lets a swipe from the left edge open the menu.
		return touchMode == TOUCHMODE_FULLSCREEN && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// With the menu open, a touch on the content in view belongs to the menu.
			return open && downX >= range();
		case MotionEvent.ACTION_MOVE:
			dragging = dragging || isSwipe(ev);
			return dragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			dragging = dragging || isSwipe(ev);
			if (dragging) slide(Math.max(0, Math.min(range(), (open ? range() : 0) + dx)));
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) setOpen(dx > 0);
			else if (open && downX >= range()) setOpen(false);
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			setOpen(open);
			return true;
		default:
			return true;
		}
	}
}
