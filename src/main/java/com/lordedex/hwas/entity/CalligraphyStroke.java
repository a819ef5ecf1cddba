/*
 * Describes a stroke entry with author, title, keyword, two image strings and a lastModified Date.
 * Further CalligraphyStroke objects nest in children, which forms a tree. The class does not stop
 * a stroke from appearing in its own children, so a recursive walk over children ends only if the
 * data has no cycles.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class CalligraphyStroke implements Serializable {
	private String author;
	private String title;
	private String keyword;
	private String processImage;
	private String normalImage;
	private Date lastModified;
	/**
	 * Null until setChildren is called, so a stroke without children may hold either null or an
	 * empty list; callers must handle both.
	 */
	private List<CalligraphyStroke> children;

	public CalligraphyStroke() {
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getProcessImage() {
		return processImage;
	}

	public void setProcessImage(String processImage) {
		this.processImage = processImage;
	}

	public String getNormalImage() {
		return normalImage;
	}

	public void setNormalImage(String normalImage) {
		this.normalImage = normalImage;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public List<CalligraphyStroke> getChildren() {
		return children;
	}

	public void setChildren(List<CalligraphyStroke> children) {
		this.children = children;
	}
}
