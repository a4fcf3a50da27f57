/*
 * Wraps a timeline item with its HTML body and splits the body's last hyperlink off as an official
 * link. setArticle parses the HTML once to fill officalLink, while getFilteredArticle parses it
 * again on every call and removes that link; both use lastLink, which has Jsoup pick the final a
 * element that has an href.
 */
package com.miratia.yiwen.data;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * A timeline item with its HTML body. The last link of the body is its official link, which is
 * shown apart from the body.
 */
public class Article extends NewsTimelineItem {
	String article;
	List<NewsTimelineItem> relativeNewsItems;
	boolean saved;
	Author author;
	OfficalLink officalLink;
	public String getArticle() {
		return article;
	}
	/**
	 * Keeps the HTML and takes its last link, if any, as the official link.
	 */
	public void setArticle(String article) {
		this.article = article;
		// Cleared first so that a new body without links does not keep the previous body's link.
		officalLink = null;
		Element link = lastLink(article);
		if(link != null){
			officalLink = new OfficalLink();
			officalLink.linkDoc = link.text();
			officalLink.linkUrl = link.attr("href");
		}
	}
	/**
	 * The body without the paragraph that holds the official link, or the body as it is when it
	 * has no link.
	 */
	public String getFilteredArticle() {
		Element link = lastLink(article);
		if(link == null){
			return article;
		}
		Document doc = link.ownerDocument();
		Element paragraph = link.closest("p");
		(paragraph != null ? paragraph : link).remove();
		return doc.body().html();
	}
	private static Element lastLink(String html) {
		if(html == null){
			return null;
		}
		Document doc = Jsoup.parseBodyFragment(html);
		return doc.select("a[href]").last();
	}
	public List<NewsTimelineItem> getRelativeNewsItems() {
		return relativeNewsItems;
	}
	public void setRelativeNewsItems(List<NewsTimelineItem> relativeNewsItems) {
		this.relativeNewsItems = relativeNewsItems;
	}
	public boolean isSaved() {
		return saved;
	}
	public void setSaved(boolean saved) {
		this.saved = saved;
	}
	public Author getAuthor() {
		return author;
	}
	public OfficalLink getOfficalLink() {
		return officalLink;
	}
	
}
