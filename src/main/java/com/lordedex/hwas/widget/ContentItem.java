/*
 * Mutable holder for one content entry: a business id and type, a free Object tag, text fields for
 * title, keyword, description, resource type, content type, content and extra content, an icon, a
 * last-modified date and a long count. Unlike the other holders in this document it is not
 * Serializable, so it cannot go into an Intent or Bundle as a Serializable extra.
 */
package com.lordedex.hwas.widget;

import java.util.Date;

public class ContentItem {
	private int bizId;
	private String bizType;
	/**
	 * The tag is typed Object and stored as given; callers must cast it back to whatever they put
	 * in.
	 */
	private Object tag;
	private String title;
	private String keyword;
	private String description;
	private String resType;
	private String contentType;
	private String content;
	private String extraContent;
	private String icon;
	private Date lastModified;
	/**
	 * markCnt is a long, so it can hold counts beyond the int limit of 2,147,483,647.
	 */
	private long markCnt;

	public int getBizId() {
		return bizId;
	}

	public void setBizId(int bizId) {
		this.bizId = bizId;
	}

	public String getBizType() {
		return bizType;
	}

	public void setBizType(String bizType) {
		this.bizType = bizType;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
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

	public String getResType() {
		return resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setExtraContent(String extraContent) {
		this.extraContent = extraContent;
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

	public long getMarkCnt() {
		return markCnt;
	}

	public void setMarkCnt(long markCnt) {
		this.markCnt = markCnt;
	}
}
