/*
 * Turns an article page's HTML into an Article using jsoup. The first img becomes the cover image,
 * and paragraphs of the entry-content block form the body. Links in the yarpp-related block become
 * related items, and the entry-meta links supply the publish time and author. An exception, such
 * as a missing block, is printed and the partly filled Article is returned, so fields after the
 * failing step stay null.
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

public class ArticleParser {
	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
	public Article parse(String content){
		Article article = null;
		try{
			article = new Article();
			Document doc = Jsoup.parse(content);
			Element imgElement = doc.select("img").first();
			if(imgElement != null){
				article.image = Util.encodeImageUrl(imgElement.attr("src"));
			}
			Element contentElement = doc.getElementsByClass("entry-content").first();
			Elements chapterElements = contentElement.select("p");
			StringBuilder sb = new StringBuilder();
			int index = 0;
			for(Element chapter : chapterElements){
				// The first paragraph is skipped; the second onward are appended as raw HTML.
				if(index > 0){
					sb.append(chapter.toString());
				}
				index++;
			}
			article.setArticle(sb.toString());
			Element relatedElement = doc.getElementsByClass("yarpp-related").first();
			Elements relatedArticles = relatedElement.select("a");
			List<NewsTimelineItem> relatedArticleItems = new LinkedList<NewsTimelineItem>();
			for(Element a : relatedArticles){
				NewsTimelineItem item = new NewsTimelineItem();
				String title = a.ownText();
				// A text like "Company：Title", split on the full-width colon, gives company and
				// title. Without the colon the whole text is the title and company is null.
				String[] splitedTitle = a.ownText().split("：");
				if(splitedTitle.length > 1){
					title = splitedTitle[1];
				}
				item.setTitle(title);
				item.setCompany(splitedTitle.length > 1?splitedTitle[0]:null);
				item.setUrl(a.attr("href"));
				relatedArticleItems.add(item);
			}
			article.setRelativeNewsItems(relatedArticleItems);
			Element metaElement = doc.getElementsByClass("entry-meta").first();
			Elements metaHrefs = metaElement.select("a");
			for(Element meta : metaHrefs){
				// The bookmark link holds a time element whose datetime attribute gives createdAt.
				if(meta.attr("rel").equals("bookmark")){
					Element timeElement = meta.select("time").first();
					String timeString = timeElement.attr("datetime");
					
					Date createdAt = formatter.parse(timeString);
					article.createdAt = createdAt;
				}
				// The author link supplies the author's name as its own text and the author's
				// timeline URL as its href.
				if(meta.attr("rel").equals("author")){
					Author author = new Author();
					author.authorName = meta.ownText();
					author.authorTimelineUrl = meta.attr("href");
					article.author = author;
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return article;
	}
}
