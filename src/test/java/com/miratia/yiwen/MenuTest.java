/*
 * Tests the side menu of the main timeline: the company count from persisted settings and the
 * cloud function, the offline download entry and the about link. clearCloud resets the faked cloud
 * result after each test so a stubbed count does not carry into the next.
 */
package com.miratia.yiwen;

import static com.miratia.yiwen.Steps.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVPersistenceUtils;
import com.miratia.yiwen.data.ArticleDataSource;
import com.miratia.yiwen.data.NewsTimelineItem;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import newsfeed.NewsfeedServer;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@After
	public void clearCloud() {
		AVCloud.setFunctionResult("data", null);
	}

	String count(MainTimelineActivity main) {
		return ((TextView) main.findViewById(R.id.menu_company_stat)).getText().toString();
	}

	@Test
	public void theCachedCountShowsTheCloudUpdatesItAndAToggleCountsUpToIt() {
		// The cached value shows on start when the cloud gives no data.
		AVPersistenceUtils.sharedInstance().savePersistentSettingInteger("com.miratia.yiwen", "company", 7);
		assertEquals("7", count(openTimeline()));
		AVCloud.setFunctionResult("data", Collections.singletonMap("companies", 42));
		MainTimelineActivity main = openTimeline();
		assertEquals("42", count(main));
		assertEquals(42, (int) AVPersistenceUtils.sharedInstance().getPersistentSettingInteger("com.miratia.yiwen", "company", 0));
		// Toggling the menu makes the count climb again, so the label first shows a number below
		// 42 and then ends on 42.
		main.toggle();
		waitFor(() -> Integer.parseInt(count(main)) < 42);
		waitFor(() -> count(main).equals("42"));
	}

	@Test
	public void offlineCacheStoresThreePagesWithTheirArticlesAndToastsAtStartAndAt14() {
		MainTimelineActivity main = openTimeline();
		View entry = main.findViewById(R.id.offline_cache);
		entry.performClick();
		assertEquals("开始离线下载", ShadowToast.getTextOfLatestToast());
		// The entry's click listener is removed while the download runs, blocking a second start,
		// and comes back when it ends.
		assertFalse(entry.hasOnClickListeners());
		waitFor(() -> entry.hasOnClickListeners());
		assertEquals("成功离线下载最新文章", ShadowToast.getTextOfLatestToast());
		ArticleDataSource db = new ArticleDataSource(RuntimeEnvironment.getApplication());
		db.open();
		waitFor(() -> db.getNewsTimeline().stream().allMatch(i -> db.getArticle(i.getUrl()).getArticle() != null));
		// Fifteen items in all are stored, each with its article body.
		assertEquals(15, db.getNewsTimeline().size());
	}

	@Test
	public void afterAFailedPageTheOfflineEntryWorksAgainOnceAllHaveAnswered() {
		View entry = openTimeline().findViewById(R.id.offline_cache);
		// Page three fails; the entry must still come back once every request has answered, and
		// the last toast stays the start message because no success toast follows.
		NewsfeedServer.FAILING.add("/posts/page/3");
		try {
			entry.performClick();
			waitFor(() -> entry.hasOnClickListeners());
		} finally {
			NewsfeedServer.FAILING.clear();
		}
		assertEquals("开始离线下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutOpensAboutUsWhoseBackLeaves() {
		MainTimelineActivity main = openTimeline();
		main.findViewById(R.id.about_us).performClick();
		Intent about = nextStarted();
		assertEquals(AboutUSActivity.class.getName(), about.getComponent().getClassName());
		AboutUSActivity screen = open(AboutUSActivity.class, about);
		screen.findViewById(R.id.back).performClick();
		assertTrue(screen.isFinishing());
	}
}
