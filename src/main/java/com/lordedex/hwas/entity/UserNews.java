/*
 * Holds one news post by a user. It carries the poster's id, name, level id, icon, last-modified
 * date and userFollowed value, then a type id, content text, creation and last-modified dates,
 * nine separate url string slots and four action counters. Every accessor reads or writes a single
 * field directly.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;

public class UserNews implements Serializable {
	private int id;
	private int userId;
	private String userName;
	private int userLevelId;
	private String userIcon;
	private Date userLastModified;
	/**
	 * Has the same long type as User.userFollowed, so assigning one to the other needs no cast.
	 */
	private long userFollowed;
	private int typeId;
	private String content;
	/**
	 * createTime and lastModified are independent, and nothing here keeps lastModified at or after
	 * createTime.
	 */
	private Date createTime;
	/**
	 * The post's own date, separate from userLastModified, which belongs to the poster fields.
	 */
	private Date lastModified;
	/**
	 * The urls are nine fixed fields rather than a list, so at most nine can be held. An unused
	 * slot reads null, and no count of filled slots is kept, so callers must check each getter in
	 * turn.
	 */
	private String url1;
	private String url2;
	private String url3;
	private String url4;
	private String url5;
	private String url6;
	private String url7;
	private String url8;
	private String url9;
	/**
	 * Four counters numbered 1 to 4, each an int that reads 0 until set; TrainLessonMsg carries
	 * only counters 1, 3 and 4 of this set.
	 */
	private int actionCount1;
	private int actionCount2;
	private int actionCount3;
	private int actionCount4;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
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

	public long getUserFollowed() {
		return userFollowed;
	}

	public void setUserFollowed(long userFollowed) {
		this.userFollowed = userFollowed;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public String getUrl1() {
		return url1;
	}

	public void setUrl1(String url1) {
		this.url1 = url1;
	}

	public String getUrl2() {
		return url2;
	}

	public void setUrl2(String url2) {
		this.url2 = url2;
	}

	public String getUrl3() {
		return url3;
	}

	public void setUrl3(String url3) {
		this.url3 = url3;
	}

	public String getUrl4() {
		return url4;
	}

	public void setUrl4(String url4) {
		this.url4 = url4;
	}

	public String getUrl5() {
		return url5;
	}

	public void setUrl5(String url5) {
		this.url5 = url5;
	}

	public String getUrl6() {
		return url6;
	}

	public void setUrl6(String url6) {
		this.url6 = url6;
	}

	public String getUrl7() {
		return url7;
	}

	public void setUrl7(String url7) {
		this.url7 = url7;
	}

	public String getUrl8() {
		return url8;
	}

	public void setUrl8(String url8) {
		this.url8 = url8;
	}

	public String getUrl9() {
		return url9;
	}

	public void setUrl9(String url9) {
		this.url9 = url9;
	}

	public int getActionCount1() {
		return actionCount1;
	}

	public void setActionCount1(int actionCount1) {
		this.actionCount1 = actionCount1;
	}

	public int getActionCount2() {
		return actionCount2;
	}

	public void setActionCount2(int actionCount2) {
		this.actionCount2 = actionCount2;
	}

	public int getActionCount3() {
		return actionCount3;
	}

	public void setActionCount3(int actionCount3) {
		this.actionCount3 = actionCount3;
	}

	public int getActionCount4() {
		return actionCount4;
	}

	public void setActionCount4(int actionCount4) {
		this.actionCount4 = actionCount4;
	}
}
