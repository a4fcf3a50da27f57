/*
 * Turns a timeline page's HTML into NewsTimelineItems, one per article element. The entry-title
 * link gives url and title, the first image in entry-content gives the encoded image URL, and the
 * footer links give the tags and publish time. Titles are split on the full-width colon into
 * company and title, as in ArticleParser. An exception stops parsing and is printed, and the items
 * parsed so far are returned; null is returned only if the failure comes before the list is
 * created.
 */
package com.miratia.yiwen.data;

import com.miratia.yiwen.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsTimelineParser {
	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
	public List<NewsTimelineItem> parse(String data) {
		List<NewsTimelineItem> timeline = null;
		try{
			Document doc = Jsoup.parse(data);
			Elements articleElements = doc.select("article");
			timeline = new LinkedList<NewsTimelineItem>();
			for(Element article : articleElements){
				NewsTimelineItem item = new NewsTimelineItem();
				Element titleElement = article.getElementsByClass("entry-title").first().select("a").first();
				String url = titleElement.attr("href");
				String title = titleElement.ownText();
				
				Element contentElement = article.getElementsByClass("entry-content").first();
				Element captionElement = contentElement.select("img").first();
				if(captionElement != null){
					String imageUrl = captionElement.attr("src");
					item.setImage(Util.encodeImageUrl(imageUrl));
				}
				
				String[] splitedTitle = title.split("：");
				if(splitedTitle.length > 1){
					title = splitedTitle[1];
				}
				item.setTitle(title);
				item.setCompany(splitedTitle.length > 1?splitedTitle[0]:null);
				item.setUrl(url);
				Element footerElement = article.select("footer").first();
				Elements categoryAndTags = footerElement.select("a");
				Date createdAt = null;
				List<String> tags = new LinkedList<String>();
				for(Element ct : categoryAndTags){
					String ctHref = ct.attr("href");
					// Only links under the site's tag path count as tags; other footer links are
					// skipped.
					if(ctHref.startsWith("http://newsfeed.example/tag")){
						tags.add(ct.ownText());
					}
					if(ct.attr("rel").equals("bookmark")){
						Element timeElement = ct.select("time").first();
						String timeString = timeElement.attr("datetime");
						// If the footer has no bookmark link, createdAt stays null.
						createdAt = formatter.parse(timeString);
					}
				}
				item.setTags(tags);
				item.setCreatedAt(createdAt);
				// An item is added only after all of its steps succeed, so an article that throws
				// is dropped, along with every article after it.
				timeline.add(item);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return timeline;
	}
}
