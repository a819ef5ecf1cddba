/*
 * Holds one textbook entry: an id, a page held as a String, content, extra content and a
 * last-modified date.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;

public class TrainLessonTextbook implements Serializable {
	private int id;
	/**
	 * A String, so page values compare as text rather than numbers: "10".compareTo("9") is
	 * negative, which puts "10" before "9".
	 */
	private String page;
	private String content;
	private String contentExtra;
	private Date lastModified;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentExtra() {
		return contentExtra;
	}

	public void setContentExtra(String contentExtra) {
		this.contentExtra = contentExtra;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
}
