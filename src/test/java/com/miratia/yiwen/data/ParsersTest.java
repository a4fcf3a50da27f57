/*
 * Checks, under Robolectric, how NewsTimelineParser and ArticleParser turn small hand-built HTML
 * into NewsTimelineItem and Article fields, how Article picks out an official link, and a few Util
 * date and URL helpers. Each case builds markup from art() and the shared TIME and C pieces,
 * parses it and compares the fields with fixed values.
 */
package com.miratia.yiwen.data;

import static org.junit.Assert.*;

import com.miratia.yiwen.Util;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
	static final String TIME = "<a rel='bookmark' href='#'><time datetime='2014-05-20T10:00:00+0800'></time></a>";
	static final String C = "<div class='entry-content'></div>";
	/**
	 * TIME's datetime, 10:00 at +08:00 on 2014-05-20, is 02:00 UTC, which is 1400544000 s for
	 * midnight plus 7200 s, times 1000.
	 */
	static final long MS = 1400551200000L;

	static String art(String title, String content, String footer) {
		return "<article><h1 class='entry-title'><a href='/u'>" + title + "</a></h1>" + content + "<footer>" + footer + "</footer></article>";
	}

	@Test
	public void timeline() {
		List<NewsTimelineItem> l = new NewsTimelineParser().parse(
				art("T", "<div class='entry-content'><img src='http://i.example/a/图.jpg'></div>",
						TIME + "<a href='http://newsfeed.example/tag/x'>X</a><a href='http://newsfeed.example/category/c'>Cat</a>")
						+ art("A：B", C, "") + art("A：B：C", C, TIME));
		// a's title has no full-width colon, so it has no company; b and c split at the first
		// colon and keep only the next part, so "A：B：C" gives company A and title B.
		assertEquals(3, l.size());
		NewsTimelineItem a = l.get(0), b = l.get(1), c = l.get(2);
		assertNull(a.company);
		assertEquals("T", a.title);
		assertEquals("A", b.company);
		assertEquals("B", b.title);
		assertEquals("A", c.company);
		assertEquals("B", c.title);
		// Only the /tag/ link becomes a tag; the /category/ link is left out.
		assertEquals(Arrays.asList("X"), a.tags);
		assertEquals(MS, a.createdAt.getTime());
		// Only a footer holding TIME gives createdAt, so b's empty footer leaves it null.
		assertNull(b.createdAt);
		assertEquals("http://i.example/a/%E5%9B%BE.jpg", a.image);
		// V has no entry-content, and U, built like T, still drops out: only T, ahead of V, is
		// kept.
		l = new NewsTimelineParser().parse(art("T", C, "") + art("V", "", "") + art("U", C, ""));
		assertEquals(1, l.size());
		assertEquals("T", l.get(0).title);
	}

	@Test
	public void article() {
		String body = "<div class='entry-content'><p>skip</p><p>one</p><p>two</p></div>";
		String meta = "<div class='entry-meta'>" + TIME + "<a rel='author' href='/au'>Bob</a></div>";
		// The first paragraph of entry-content is left out of article, and each yarpp-related link
		// becomes a related item whose title is split like a timeline title and whose url is its
		// href.
		Article a = new ArticleParser().parse(body + "<div class='yarpp-related'><a href='/r1'>A：B</a><a href='/r2'>N</a></div>" + meta);
		assertFalse(a.article.contains("skip"));
		assertTrue(a.article.contains("one") && a.article.contains("two"));
		List<NewsTimelineItem> r = a.relativeNewsItems;
		assertEquals(2, r.size());
		assertEquals("A", r.get(0).company);
		assertEquals("B", r.get(0).title);
		assertEquals("/r1", r.get(0).url);
		assertNull(r.get(1).company);
		assertEquals("N", r.get(1).title);
		assertEquals(MS, a.createdAt.getTime());
		assertEquals("Bob", a.author.authorName);
		assertEquals("/au", a.author.authorTimelineUrl);
		// With no yarpp-related div, the body still parses, but createdAt and author come back
		// null even though meta is there.
		a = new ArticleParser().parse(body + meta);
		assertTrue(a.article.contains("two"));
		assertNull(a.createdAt);
		assertNull(a.author);
	}

	@Test
	public void officialLink() {
		Article a = new Article();
		a.setArticle("<p>one <a href='/a'>x</a></p><p>see <a href='http://o.example/'>Site</a></p>");
		assertEquals("Site", a.getOfficalLink().linkDoc);
		assertEquals("http://o.example/", a.getOfficalLink().linkUrl);
		String f = a.getFilteredArticle();
		assertTrue(f.contains("one"));
		assertFalse(f.contains("see"));
		// With no link at all there is no official link, and the filtered article is the input
		// unchanged.
		a.setArticle("<p>one</p>");
		assertNull(a.getOfficalLink());
		assertEquals("<p>one</p>", a.getFilteredArticle());
	}

	@Test
	public void util() {
		assertEquals("", Util.joinCollection(new ArrayList<String>(), ","));
		assertEquals("a,b,c", Util.joinCollection(Arrays.asList("a", "b", "c"), ","));
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time fields, so the date is midnight on 20 May 2014 in the default
		// time zone.
		c.clear();
		c.set(2014, Calendar.MAY, 20);
		assertEquals("05月20日", Util.getArticleTimestamp(c.getTime()));
		assertEquals("05.20", Util.getNavigationDateString(c.getTime()));
		// A URL that is already percent-encoded passes unchanged, so % is not encoded a second
		// time.
		assertEquals("http://i.example/a/%E5%9B%BE.jpg", Util.encodeImageUrl("http://i.example/a/%E5%9B%BE.jpg"));
		assertEquals("http://newsfeed.example/tag/news", Util.encodeImageUrl("http://newsfeed.example/tag/news"));
	}
}
