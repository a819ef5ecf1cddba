/*
 * Holds one article as Serializable fields, with a getter and setter for each and no logic between
 * them. Beside its own fields it carries categoryName, childCategoryCount and markCnt. The class
 * never works these out itself, so they stay null or 0 unless the code building the object sets
 * them. Those two counts are long rather than int, so values above Integer.MAX_VALUE
 * (2,147,483,647) still fit.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;

public class Article implements Serializable {
	private int id;
	private int categoryId;
	private int typeId;
	/**
	 * A plain int with no range check. It defaults to 0, so an unset article and one set to 0 look
	 * the same.
	 */
	private int displayNo;
	private String title;
	private String keyword;
	private String description;
	private String icon;
	private String content;
	/**
	 * Kept apart from content with its own setter; neither field is filled from the other.
	 */
	private String contentExtra;
	private Date lastModified;
	private String categoryName;
	/**
	 * Stored as given; the setter does not check that the value is non-negative.
	 */
	private long childCategoryCount;
	private long markCnt;
	private int bizId;

	public Article() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public int getDisplayNo() {
		return displayNo;
	}

	public void setDisplayNo(int displayNo) {
		this.displayNo = displayNo;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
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

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public long getChildCategoryCount() {
		return childCategoryCount;
	}

	public void setChildCategoryCount(long childCategoryCount) {
		this.childCategoryCount = childCategoryCount;
	}

	public long getMarkCnt() {
		return markCnt;
	}

	public void setMarkCnt(long markCnt) {
		this.markCnt = markCnt;
	}

	public int getBizId() {
		return bizId;
	}

	public void setBizId(int bizId) {
		this.bizId = bizId;
	}
}
