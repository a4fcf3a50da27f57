/*
 * A plain holder pairing linkDoc with linkUrl through getters and setters, with no logic of its
 * own.
 */
package com.miratia.yiwen.data;

public class OfficalLink {
	String linkDoc;
	String linkUrl;
	public String getLinkDoc() {
		return linkDoc;
	}
	public void setLinkDoc(String linkDoc) {
		this.linkDoc = linkDoc;
	}
	public String getLinkUrl() {
		return linkUrl;
	}
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
	
}
