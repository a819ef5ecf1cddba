/*
 * Holds one user's profile as a serializable record: id, name, icon, last-modified date,
 * description, ou level id, a long userFollowed value, a String tim user id and an html id. Each
 * accessor reads or writes a single field.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;

public class User implements Serializable {
	private int id;
	private String name;
	private String icon;
	private Date lastModified;
	private String description;
	private int ouLevelId;
	/**
	 * A long while the other numeric fields are ints; UserNews carries a field with the same name
	 * and type.
	 */
	private long userFollowed;
	/**
	 * A String that reads null, not 0, when unset, unlike the int ids beside it.
	 */
	private String timUserId;
	private int htmlId;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getOuLevelId() {
		return ouLevelId;
	}

	public void setOuLevelId(int ouLevelId) {
		this.ouLevelId = ouLevelId;
	}

	public long getUserFollowed() {
		return userFollowed;
	}

	public void setUserFollowed(long userFollowed) {
		this.userFollowed = userFollowed;
	}

	public String getTimUserId() {
		return timUserId;
	}

	public void setTimUserId(String timUserId) {
		this.timUserId = timUserId;
	}

	public int getHtmlId() {
		return htmlId;
	}

	public void setHtmlId(int htmlId) {
		this.htmlId = htmlId;
	}
}
