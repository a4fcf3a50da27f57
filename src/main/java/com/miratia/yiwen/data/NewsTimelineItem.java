/*
 * Plain bean for one timeline entry. Fields are package-private, so code in the data package, its
 * tests included, sets them directly, and the getters and setters are what JSON mapping uses to
 * copy an item between screens.
 */
package com.miratia.yiwen.data;

import java.util.Date;
import java.util.List;

/**
 * One entry of a timeline. fastjson carries it between screens through these getters and setters.
 */
public class NewsTimelineItem {
	String url;
	String title;
	String company;
	String image;
	/**
	 * Timeline order follows this value, newer first, as the store's tests show.
	 */
	Date createdAt;
	List<String> tags;
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public Date getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}
	public List<String> getTags() {
		return tags;
	}
	public void setTags(List<String> tags) {
		this.tags = tags;
	}
	
}
