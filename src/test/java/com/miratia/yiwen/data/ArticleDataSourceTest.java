/*
 * Tests the article store directly, setting package-private fields of the data classes. item and
 * art build entries with the given url, a title of t plus the url, and time t; art adds an HTML
 * body whose last link becomes the official link, and one related item.
 */
package com.miratia.yiwen.data;

import static org.junit.Assert.*;

import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ArticleDataSourceTest {
	ArticleDataSource ds;

	@Before
	public void setUp() {
		ds = new ArticleDataSource(RuntimeEnvironment.getApplication());
		ds.open();
	}

	static <T extends NewsTimelineItem> T item(T i, String url, long t) {
		i.url = url;
		i.title = "t" + url;
		i.createdAt = new Date(t);
		i.tags = Arrays.asList("x");
		return i;
	}

	static Article art(String url, long t) {
		Article a = item(new Article(), url, t);
		a.setArticle("<p>body</p><p><a href='http://o.example/'>Site</a></p>");
		a.relativeNewsItems = Arrays.asList(item(new NewsTimelineItem(), "r", 1));
		return a;
	}

	static List<String> urls(List<NewsTimelineItem> l) {
		List<String> r = new ArrayList<>();
		for (NewsTimelineItem i : l) r.add(i.url);
		return r;
	}

	@Test
	public void insertItem() {
		assertTrue(ds.insertArticle(item(new NewsTimelineItem(), "a", 1)));
		NewsTimelineItem dup = item(new NewsTimelineItem(), "a", 1);
		dup.title = "new";
		// A second insert of an existing url returns false and keeps the first title.
		assertFalse(ds.insertArticle(dup));
		ds.insertArticle(item(new NewsTimelineItem(), "b", 2));
		List<NewsTimelineItem> l = ds.getNewsTimeline();
		assertEquals(Arrays.asList("b", "a"), urls(l));
		// The timeline is newest first: b at time 2 before a at time 1.
		assertEquals("ta", l.get(1).title);
	}

	@Test
	public void insertOverSaved() {
		Article a = art("a", 1);
		ds.insertArticle(a);
		a.setSaved(true);
		ds.saveArticle(a);
		Article b = art("a", 1);
		b.setArticle("<p>new</p>");
		b.image = "img";
		b.relativeNewsItems = new ArrayList<>();
		// Re-inserting a saved url replaces body, image and related items but keeps the saved flag
		// and the saved-list entry.
		assertTrue(ds.insertArticle(b));
		Article r = ds.getArticle("a");
		assertTrue(r.isSaved());
		assertEquals("<p>new</p>", r.article);
		assertEquals("img", r.image);
		assertTrue(r.relativeNewsItems.isEmpty());
		assertEquals(Arrays.asList("a"), urls(ds.getSavedNews()));
	}

	@Test
	public void saveUnsave() {
		Article a = art("a", 1);
		ds.insertArticle(a);
		a.saved = true;
		assertTrue(ds.saveArticle(a));
		assertEquals(1, ds.getSavedNews().size());
		a.saved = false;
		assertTrue(ds.saveArticle(a));
		assertTrue(ds.getSavedNews().isEmpty());
		assertFalse(ds.getArticle("a").isSaved());
		// Saving a url never inserted returns false.
		assertFalse(ds.saveArticle(art("zz", 1)));
	}

	@Test
	public void savedOrder() throws Exception {
		for (Article x : new Article[] {art("a", 2), art("b", 1)}) {
			ds.insertArticle(x);
			x.saved = true;
			ds.saveArticle(x);
			// Saved news follows save time, newest first, not creation time: b was created earlier
			// but saved later and comes first.
			Thread.sleep(5);
		}
		assertEquals(Arrays.asList("b", "a"), urls(ds.getSavedNews()));
	}

	@Test
	public void cleanCache() {
		Article a = art("a", 1);
		a.saved = true;
		ds.insertArticle(a);
		ds.insertArticle(item(new NewsTimelineItem(), "b", 2));
		// Removes only the unsaved b, keeping a, whose flag was set before insert; a second call
		// with nothing to remove returns false.
		assertTrue(ds.cleanCache());
		assertEquals(Arrays.asList("a"), urls(ds.getNewsTimeline()));
		assertFalse(ds.cleanCache());
	}

	@Test
	public void readBack() {
		ds.insertArticle(art("a", 1));
		Article r = ds.getArticle("a");
		assertEquals("http://o.example/", r.getOfficalLink().linkUrl);
		// The official link is rebuilt from the body read back, and the filtered body drops the
		// link paragraph.
		assertFalse(r.getFilteredArticle().contains("Site"));
		assertTrue(r.getFilteredArticle().contains("body"));
		assertEquals(Arrays.asList("x"), r.tags);
		assertEquals("r", r.relativeNewsItems.get(0).url);
		assertEquals("tr", r.relativeNewsItems.get(0).title);
	}
}
