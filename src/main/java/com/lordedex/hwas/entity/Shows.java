/*
 * Carries one show entry: title and description, a begin and an end Date, icon and portrait
 * strings, a last-modified Date and two int fields, htmlId and htmlId2. It is a plain bean with no
 * logic.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;

public class Shows implements Serializable {
	private String title;
	private String description;
	/**
	 * Dates are mutable and kept by reference, so the caller should not change the object after
	 * setting it.
	 */
	private Date beginDate;
	/**
	 * Stored separately from beginDate with no check that it comes later; either may be null.
	 */
	private Date endDate;
	private String icon;
	private String portrait;
	private Date lastModified;
	private int htmlId;
	/**
	 * Set and read independently of htmlId; both default to 0.
	 */
	private int htmlId2;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public int getHtmlId() {
		return htmlId;
	}

	public void setHtmlId(int htmlId) {
		this.htmlId = htmlId;
	}

	public int getHtmlId2() {
		return htmlId2;
	}

	public void setHtmlId2(int htmlId2) {
		this.htmlId2 = htmlId2;
	}
}
