/*
 * Tests the splash screen and the main timeline: splash timing, stored items shown before fetched
 * pages, fading rows and the header date while scrolling, paging at the end and the side menu.
 * Pages can be held back through the server's HELD set, and answerHeldPages clears it after each
 * test so no request is left waiting.
 */
package com.miratia.yiwen;

import static com.miratia.yiwen.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miratia.yiwen.data.ArticleDataSource;
import com.miratia.yiwen.data.NewsTimelineItem;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import newsfeed.NewsfeedServer;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

	MainTimelineActivity main;
	ListView list;

	void openMain() {
		main = openTimeline();
		list = (ListView) main.findViewById(R.id.news_timeline);
	}

	@After
	public void answerHeldPages() {
		NewsfeedServer.HELD.clear();
	}

	String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void splashFadesInAndOpensTheTimelineAt4Seconds() {
		SplashScreen splash = open(SplashScreen.class, new Intent());
		assertNotNull(splash.findViewById(R.id.launcher_icon).getAnimation());
		assertNotNull(splash.findViewById(R.id.launcher_company).getAnimation());
		// Nothing starts at 3.9 s; the next 100 ms reaches 4 s and the timeline is started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
		assertNull(nextStarted());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(MainTimelineActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		ActivityController<SplashScreen> left = Robolectric.buildActivity(SplashScreen.class).setup();
		// A splash left by back before its time and then destroyed must start nothing after the
		// full 4 s.
		left.get().onBackPressed();
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(nextStarted());
	}

	@Test
	public void timelineShowsStoredItemsAtOnceThenBothFetchedPagesNewestFirst() {
		NewsTimelineItem old = new NewsTimelineItem();
		old.setUrl("http://newsfeed.example/2014/04/old/");
		old.setTitle("旧闻");
		old.setCreatedAt(new Date(0));
		ArticleDataSource db = new ArticleDataSource(RuntimeEnvironment.getApplication());
		db.open();
		db.insertArticle(old);
		// Holding both pages keeps the list to stored items, so the stored old item is checked
		// before any fetch lands.
		NewsfeedServer.HELD.addAll(Arrays.asList("/posts/", "/posts/page/2/"));
		main = open(MainTimelineActivity.class, new Intent());
		list = (ListView) main.findViewById(R.id.news_timeline);
		NewsTimelineAdapter rows = (NewsTimelineAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals("旧闻", rows.news.get(rows.news.size() - 1).getTitle());
		int[] told = { 0 };
		rows.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				told[0]++;
			}
		});
		NewsfeedServer.HELD.remove("/posts/");
		// Releasing only the first page must change the data set exactly once.
		waitFor(() -> told[0] == 1);
		NewsfeedServer.HELD.clear();
		// Row 11 is the stored item from time 0, which sorts after every fetched one.
		waitFor(() -> list.getCount() == 13);
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("完成千万元 A 轮融资", text(first, R.id.news_title));
		assertEquals("云松科技", text(first, R.id.news_company));
		assertEquals(View.GONE, list.getAdapter().getView(3, null, list).findViewById(R.id.news_company).getVisibility());
		assertEquals("旧闻", text(list.getAdapter().getView(11, null, list), R.id.news_title));
		assertTrue(NewsfeedServer.requests().contains("/posts/page/2/"));
	}

	@Test
	public void rowsFadeWithTheirDistanceAndTheHeaderDateFollowsTheRowNearTheTop() {
		openMain();
		TextView date = (TextView) main.findViewById(R.id.navigationDate);
		assertEquals("05.20", date.getText().toString());
		View row = list.getChildAt(1);
		// Scrolling by two rows' height brings a different row under the header, so the date label
		// must change.
		list.scrollListBy(row.getHeight() * 2);
		idle();
		View top = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			// The row whose top lies between half and one and a half row heights from the list top
			// is the one the date follows; e.g. with 100 px rows, tops from 50 to 150.
			if (v.getTop() >= v.getHeight() / 2 && v.getTop() <= v.getHeight() * 3 / 2) top = v;
		}
		NewsTimelineItem item = (NewsTimelineItem) list.getItemAtPosition(list.getPositionForView(top));
		assertEquals(Util.getNavigationDateString(item.getCreatedAt()), date.getText().toString());
		assertNotEquals("05.20", date.getText().toString());
		View first = list.getChildAt(0);
		// The first visible child's alpha equals its top over its height; of its two indicators
		// the green is fully shown and the blue hidden.
		assertEquals((float) first.getTop() / first.getHeight(), first.getAlpha(), 0.01f);
		assertEquals(1f, first.findViewById(R.id.green_indiator).getAlpha(), 0f);
		assertEquals(0f, first.findViewById(R.id.blue_indiator).getAlpha(), 0f);
	}

	@Test
	public void atTheEndTheFooterShowsAndAtRestTheNextPageIsFetchedAndShown() {
		openMain();
		dragToEnd(list);
		// The footer row is a frame whose first child is the progress indicator that showFooter
		// switches.
		View footer = ((android.view.ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0);
		assertEquals(View.VISIBLE, footer.getVisibility());
		// The third page adds five rows, and the indicator is hidden again once it has come in.
		waitFor(() -> list.getCount() == 17);
		assertTrue(NewsfeedServer.requests().contains("/posts/page/3/"));
		assertEquals("可测睡眠的手环开始预售", text(list.getAdapter().getView(6, null, list), R.id.news_title));
		assertEquals(View.GONE, footer.getVisibility());
	}

	@Test
	public void theHeaderButtonTogglesTheMenuAndASwipeOnTheContentOpensIt() {
		openMain();
		View menu = main.findViewById(R.id.menu_frame);
		assertFalse(menu.isShown());
		main.findViewById(R.id.back).performClick();
		assertTrue(menu.isShown());
		main.findViewById(R.id.back).performClick();
		assertFalse(menu.isShown());
		// A rightward drag on the window's decor view, not on the header button, also opens the
		// menu.
		drag(main.getWindow().getDecorView(), 20, 300, 250, 310);
		idle();
		assertTrue(menu.isShown());
		ActivityController<MainTimelineActivity> again = Robolectric.buildActivity(MainTimelineActivity.class).setup();
		list = (ListView) again.get().findViewById(R.id.news_timeline);
		waitFor(() -> list.getCount() == 12);
		// After recreation the header button must still open the menu.
		main = again.recreate().get();
		list = (ListView) main.findViewById(R.id.news_timeline);
		waitFor(() -> list.getCount() == 12);
		main.findViewById(R.id.back).performClick();
		assertTrue(main.findViewById(R.id.menu_frame).isShown());
	}
}
