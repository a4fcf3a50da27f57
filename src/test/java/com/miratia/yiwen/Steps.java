/*
 * Shared helpers that drive Robolectric as a user would. Every open starts the local news server
 * first; waitFor is the one polling loop, advancing the main looper in 50 ms slices until a
 * condition holds or 15 seconds pass, and settle, openTimeline and the tests build on it.
 */
package com.miratia.yiwen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import newsfeed.NewsfeedServer;

/** What the tests do as a person would: open screens, wait for the news site, swipe. */
class Steps {

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		NewsfeedServer.start();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the main timeline and waits for both of its pages. */
	static MainTimelineActivity openTimeline() {
		MainTimelineActivity main = open(MainTimelineActivity.class, new Intent());
		ListView list = (ListView) main.findViewById(R.id.news_timeline);
		waitFor(() -> list.getCount() >= 12);
		return main;
	}

	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		// Polls on the test thread with short sleeps so background work off the main looper can
		// progress between idles.
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			idle();
			// the answers of the news site must survive a collection on their way to the screen
			System.gc();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A last idle runs work posted as the condition changed.
		idle();
	}

	/** Lets an answer that nothing on screen shows arrive. */
	static void settle() {
		long until = System.currentTimeMillis() + 300;
		// Reuses waitFor as a timed 300 ms wait that keeps idling the looper.
		waitFor(() -> System.currentTimeMillis() > until);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Drags the list up until its last row, the footer, is in view. */
	static void dragToEnd(ListView list) {
		// Stops after 20 drags even if the end never shows, so a list that cannot scroll further
		// does not loop forever.
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			idle();
			drag(list, 100, 350, 100, 50);
		}
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** A drag from (x0, y0) to (x1, y1) in steps, through the view's own touch dispatch. */
	static void drag(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 5; i++) {
			// Five moves 20 ms apart; e.g. from y 350 to 50 the steps land at 290, 230, 170, 110
			// and 50.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
	}
}
