/*
 * Holds one record with id, name, title, htmlId, icon and two Dates, modifyTime and lastModified,
 * as plain Serializable fields. The two Dates are set independently, and nothing ties one to the
 * other.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;

public class BizBible implements Serializable {
	private int id;
	private String name;
	private String title;
	private int htmlId;
	private String icon;
	/**
	 * Date is mutable and is stored and returned by reference, so changing the returned object
	 * also changes this record's value.
	 */
	private Date modifyTime;
	private Date lastModified;

	public BizBible() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getHtmlId() {
		return htmlId;
	}

	public void setHtmlId(int htmlId) {
		this.htmlId = htmlId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
}
