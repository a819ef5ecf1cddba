/*
 * Serializable data holder for one comment on a news item, joining fields about the item (its id
 * and a news user name) with fields about the commenting user (name, level id, icon and a
 * last-modified date) and the comment itself (action type id, text and time). Each field is a
 * plain getter/setter pair with no checks, so null strings and dates pass through unchanged and
 * unset ints stay 0.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;

public class UserNewsComment implements Serializable {
	private int newsId;
	private String newsUserName;
	private String userName;
	private int userLevelId;
	private String userIcon;
	private Date userLastModified;
	private int actionTypeId;
	private String commentContent;
	/**
	 * Both Date fields hold the caller's instance and the getters return it as stored, so code
	 * that changes a returned Date changes this object too.
	 */
	private Date commentTime;

	public int getNewsId() {
		return newsId;
	}

	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}

	public String getNewsUserName() {
		return newsUserName;
	}

	public void setNewsUserName(String newsUserName) {
		this.newsUserName = newsUserName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getUserLevelId() {
		return userLevelId;
	}

	public void setUserLevelId(int userLevelId) {
		this.userLevelId = userLevelId;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public Date getUserLastModified() {
		return userLastModified;
	}

	public void setUserLastModified(Date userLastModified) {
		this.userLastModified = userLastModified;
	}

	public int getActionTypeId() {
		return actionTypeId;
	}

	public void setActionTypeId(int actionTypeId) {
		this.actionTypeId = actionTypeId;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public Date getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(Date commentTime) {
		this.commentTime = commentTime;
	}
}
