/*
 * Tests the tag timeline and the saved timeline. Rows are built through the list adapter's
 * getView, so they can be checked or clicked without being on screen, and opened reads back the
 * JSON item that a row click passes to the article screen.
 */
package com.miratia.yiwen;

import static com.miratia.yiwen.Steps.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.miratia.yiwen.data.Article;
import com.miratia.yiwen.data.ArticleDataSource;
import com.miratia.yiwen.data.NewsTimelineItem;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import newsfeed.NewsfeedServer;

@RunWith(RobolectricTestRunner.class)
public class TagAndSavedTest {

	ListView list;

	TagTimelineActivity openTag(String tag) {
		TagTimelineActivity screen = open(TagTimelineActivity.class, new Intent().putExtra("com.miratia.tag", tag));
		list = (ListView) screen.findViewById(R.id.news_timeline);
		return screen;
	}

	String text(int row, int id) {
		// getView with a null convert view builds a fresh row for any position, visible or not.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	NewsTimelineItem opened(int row) {
		list.getAdapter().getView(row, null, list).performClick();
		Intent intent = nextStarted();
		assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
		return JSON.parseObject(intent.getStringExtra(ArticleDetailActivity.INTENT_KEY), NewsTimelineItem.class);
	}

	@Test
	public void aTagTimelineHasAHeaderRowOpensArticlesAndAppendsItsNextPageOnce() {
		openTag("startup");
		// Row 0 is the tag header, so items start at row 1.
		waitFor(() -> list.getCount() == 7);
		assertEquals("#startup", text(0, R.id.tag_timeline_tag));
		assertEquals("完成千万元 A 轮融资", text(1, R.id.news_title));
		assertEquals("云松科技", opened(1).getCompany());
		dragToEnd(list);
		// Reaching the end appends the next page, two more rows.
		waitFor(() -> list.getCount() == 9);
		assertEquals("独立游戏团队招募", text(7, R.id.news_title));
		int asked = NewsfeedServer.requests().size();
		dragToEnd(list);
		// A further drag at the end sends another request, yet the count must stay 9, so nothing
		// is appended twice.
		drag(list, 100, 350, 100, 50);
		waitFor(() -> NewsfeedServer.requests().size() > asked);
		settle();
		assertEquals(9, list.getCount());
		assertTrue(NewsfeedServer.requests().contains("/tag/startup/page/2/"));
	}

	@Test
	public void aTagWithNoPostsShowsNoRowsAtAll() {
		for (String tag : new String[] { "无此标签", "news" }) {
			openTag(tag);
			waitFor(() -> list.getAdapter() != null);
			// A count of one means no item rows for either the unknown or the empty tag.
			assertEquals(1, list.getCount());
		}
		assertTrue(NewsfeedServer.requests().contains("/tag/news/"));
	}

	@Test
	public void theBackViewAndARightSwipeLeaveTheTagTimeline() {
		TagTimelineActivity screen = openTag("startup");
		waitFor(() -> list.getCount() == 7);
		screen.findViewById(R.id.back).performClick();
		assertTrue(screen.isFinishing());
		screen = openTag("startup");
		waitFor(() -> list.getCount() == 7);
		// A 290 px rightward drag with 5 px of drift over the list counts as a right swipe and
		// leaves.
		drag(list, 10, 200, 300, 205);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void savedTimelineShowsAHintWhenEmptyElseTheLatestSavedFirst() throws Exception {
		MainTimelineActivity main = openTimeline();
		main.findViewById(R.id.menu_saved_timeline).performClick();
		Intent saved = nextStarted();
		assertEquals(SavedTimelineActivity.class.getName(), saved.getComponent().getClassName());
		SavedTimelineActivity empty = open(SavedTimelineActivity.class, saved);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.none_hint).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.news_timeline).getVisibility());
		ArticleDataSource db = new ArticleDataSource(RuntimeEnvironment.getApplication());
		db.open();
		for (String title : new String[] { "先收藏", "后收藏" }) {
			Article a = new Article();
			a.setUrl("http://newsfeed.example/" + title);
			a.setTitle(title);
			a.setCreatedAt(new Date());
			a.setSaved(true);
			db.insertArticle(a);
			// Each article is inserted, then marked saved; the 5 ms sleep keeps their save times
			// apart so the order is fixed.
			db.saveArticle(a);
			Thread.sleep(5);
		}
		SavedTimelineActivity screen = open(SavedTimelineActivity.class, saved);
		list = (ListView) screen.findViewById(R.id.news_timeline);
		assertEquals(View.GONE, screen.findViewById(R.id.none_hint).getVisibility());
		// The last one saved comes first, right after the header row at 0.
		assertEquals("后收藏", text(1, R.id.news_title));
		assertEquals("先收藏", text(2, R.id.news_title));
		assertEquals("后收藏", opened(1).getTitle());
	}
}
