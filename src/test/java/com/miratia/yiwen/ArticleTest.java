/*
 * Robolectric tests of the article screen against the local news server: opening from the
 * timeline, tag spans, falling back to a stored copy, the save toggle in the share popup, the
 * share buttons and the ways out. openArticle builds the screen from a JSON intent extra and, only
 * for the known URL, waits for the fetched author so later asserts see loaded data.
 */
package com.miratia.yiwen;

import static com.miratia.yiwen.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miratia.yiwen.data.Article;
import com.miratia.yiwen.data.ArticleDataSource;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	static final String URL = "http://newsfeed.example/2014/05/cloudpine-series-a/";

	ArticleDetailActivity article;

	void openArticle(String url) {
		article = open(ArticleDetailActivity.class, new Intent().putExtra(ArticleDetailActivity.INTENT_KEY,
				"{\"url\":\"" + url + "\",\"title\":\"完成千万元 A 轮融资\",\"company\":\"云松科技\",\"tags\":[\"融资\",\"startup\"]}"));
		// The stored-copy test passes another URL whose fetch is not expected to fill the author,
		// so waiting there would time out.
		if (url.equals(URL)) waitFor(() -> text(R.id.author).equals("Lin Xiao"));
	}

	String text(int id) {
		return ((TextView) article.findViewById(id)).getText().toString();
	}

	String started() {
		return nextStarted().getComponent().getClassName();
	}

	@Test
	public void aTimelineRowOpensTheArticleWithItsBodyTagsAuthorDateRelatedAndOfficialLink() {
		MainTimelineActivity main = openTimeline();
		ListView list = (ListView) main.findViewById(R.id.news_timeline);
		// Child 1 is the row of the first news item, whose article the asserts below expect.
		list.getChildAt(1).performClick();
		article = open(ArticleDetailActivity.class, nextStarted());
		assertEquals("完成千万元 A 轮融资", text(R.id.article_title));
		assertEquals("云松科技", text(R.id.article_company));
		waitFor(() -> text(R.id.author).equals("Lin Xiao"));
		assertTrue(text(R.id.article_content_text).contains("新资金将用于招聘工程师"));
		// The official-link paragraph is taken out of the body text and shown only in its own
		// view.
		assertFalse(text(R.id.article_content_text).contains("官网"));
		assertEquals(" #融资 #startup", text(R.id.article_tags));
		assertEquals("05月20日", text(R.id.timestamp));
		assertEquals("开源其协作白板引擎", text(R.id.first_relative_title));
		assertEquals("B 轮融资用于扩建仓库", text(R.id.second_relative_title));
		article.findViewById(R.id.second_relative).performClick();
		// A related item opens another article screen.
		assertEquals(ArticleDetailActivity.class.getName(), started());
		assertEquals("云松科技 官网", text(R.id.offical_link));
		article.findViewById(R.id.offical_link).performClick();
		// The official link starts an activity whose data string is the link's href.
		assertEquals("https://www.example.com/cloudpine", nextStarted().getDataString());
		waitFor(() -> ((android.widget.ImageView) article.findViewById(R.id.article_image)).getDrawable() != null);
	}

	@Test
	public void eachTagIsItsOwnSpanThatOpensItsTagTimeline() {
		openArticle(URL);
		Spanned tags = (Spanned) ((TextView) article.findViewById(R.id.article_tags)).getText();
		// The tags form one spanned string; each tag needs exactly one clickable span covering its
		// hash-prefixed word, while the leading space stays outside the spans.
		ClickableSpan[] spans = tags.getSpans(0, tags.length(), ClickableSpan.class);
		assertEquals(2, spans.length);
		assertEquals("#融资", tags.subSequence(tags.getSpanStart(spans[0]), tags.getSpanEnd(spans[0])).toString());
		assertEquals("#startup", tags.subSequence(tags.getSpanStart(spans[1]), tags.getSpanEnd(spans[1])).toString());
		spans[1].onClick(article.findViewById(R.id.article_tags));
		Intent tag = nextStarted();
		assertEquals(TagTimelineActivity.class.getName(), tag.getComponent().getClassName());
		// The tag travels without its hash, under the extra key the tag screen reads.
		assertEquals("startup", tag.getStringExtra("com.miratia.tag"));
	}

	@Test
	public void aFailedFetchLeavesTheStoredCopy() {
		// The copy is stored first; the test then waits until the server has been asked for its
		// path and a little longer, so a late reply would have had time to replace the body.
		Article stored = new Article();
		stored.setUrl("http://newsfeed.example/2014/05/gone/");
		stored.setCreatedAt(new Date(0));
		stored.setArticle("<p>存档正文</p>");
		ArticleDataSource db = new ArticleDataSource(RuntimeEnvironment.getApplication());
		db.open();
		db.insertArticle(stored);
		openArticle(stored.getUrl());
		waitFor(() -> newsfeed.NewsfeedServer.requests().contains("/2014/05/gone/"));
		settle();
		assertEquals("存档正文", text(R.id.article_content_text).trim());
	}

	/**
	 * Each call taps share again and returns the newest popup, so a second call gets a fresh popup
	 * with a refreshed label.
	 */
	PopupWindow popup() {
		article.findViewById(R.id.share).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	void tap(int id) {
		popup().getContentView().findViewById(id).performClick();
		idle();
	}

	@Test
	public void theSaveButtonTogglesSavedAndItsLabel() {
		openArticle(URL);
		ArticleDataSource db = new ArticleDataSource(RuntimeEnvironment.getApplication());
		db.open();
		PopupWindow popup = popup();
		TextView save = (TextView) popup.getContentView().findViewById(R.id.local_save);
		assertEquals("收藏", save.getText().toString());
		save.performClick();
		// Saving also dismisses the popup.
		assertFalse(popup.isShowing());
		assertTrue(db.getArticle(URL).isSaved());
		popup = popup();
		save = (TextView) popup.getContentView().findViewById(R.id.local_save);
		assertEquals("取消收藏", save.getText().toString());
		save.performClick();
		assertFalse(db.getArticle(URL).isSaved());
	}

	@Test
	public void theThreeShareButtonsReachTheirPlatformsWithTextAndUrl() {
		openArticle(URL);
		tap(R.id.share_to_wxfriend);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		tap(R.id.share_to_wxtimeline);
		tap(R.id.share_to_sina);
		String log = ShadowLog.getLogsForTag("ShareSDK").toString();
		String text = "text=云松科技:完成千万元 A 轮融资";
		// The asserts read the share log: the first target gets no title, the second uses the text
		// as title too, and the third appends the URL to the text.
		assertTrue(log, log.contains("Wechat share: " + text + " title=null url=" + URL));
		assertTrue(log, log.contains("WechatMoments share: " + text + " title=云松科技:完成千万元 A 轮融资 url=" + URL));
		assertTrue(log, log.contains("SinaWeibo share: " + text + "? " + URL));
	}

	@Test
	public void theBackViewTheBackKeyAndARightSwipeLeaveWithTheSlide() {
		openArticle(URL);
		article.findViewById(R.id.back).performClick();
		assertTrue(article.isFinishing());
		assertEquals(android.R.anim.slide_in_left, shadowOf(article).getPendingTransitionEnterAnimationResourceId());
		openArticle(URL);
		article.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		article.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(article.isFinishing());
		openArticle(URL);
		View body = article.findViewById(R.id.article_wrapper);
		// A straight 50 px upward drag must not leave; a 290 px rightward drag with 10 px of drift
		// counts as a right swipe and closes with the slide-out animation.
		drag(body, 10, 200, 10, 150);
		assertFalse(article.isFinishing());
		drag(body, 10, 200, 300, 210);
		assertTrue(article.isFinishing());
		assertEquals(android.R.anim.slide_out_right, shadowOf(article).getPendingTransitionExitAnimationResourceId());
	}
}
