/*
 * Holds an author's display name and timeline link, filled by ArticleParser from the entry-meta
 * author link.
 */
package com.miratia.yiwen.data;

public class Author {
	String authorName;
	String authorTimelineUrl;
	public String getAuthorName() {
		return authorName;
	}
	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
	public String getAuthorTimelineUrl() {
		return authorTimelineUrl;
	}
	public void setAuthorTimelineUrl(String authorTimelineUrl) {
		this.authorTimelineUrl = authorTimelineUrl;
	}
	
	
}
