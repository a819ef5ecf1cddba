/*
 * Serializable holder tying one image to a news item through newsId, with its own id, an icon
 * string and a last-modified date.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;

public class UserNewsImg implements Serializable {
	private int id;
	private int newsId;
	private String icon;
	private Date lastModified;

	/**
	 * The no-argument constructor leaves both ids at 0 and the references null, for callers that
	 * fill the object through its setters.
	 */
	public UserNewsImg() {
	}

	public UserNewsImg(int id, int newsId, String icon, Date lastModified) {
		this.id = id;
		this.newsId = newsId;
		this.icon = icon;
		this.lastModified = lastModified;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNewsId() {
		return newsId;
	}

	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
}
