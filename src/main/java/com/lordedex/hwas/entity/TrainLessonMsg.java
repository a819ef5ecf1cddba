/*
 * Carries one message posted in a lesson: the sender's user id, name, icon and last-modified date,
 * the class name with the lesson order and title, a type id with content, and last-modified and
 * send times. It also holds three action counters and two further fields, timeInterval and
 * audioPlaying, each read and written directly.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;

public class TrainLessonMsg implements Serializable {
	private int id;
	private int userId;
	private String userName;
	private String userIcon;
	private Date userLastModified;
	private String className;
	private int lessonOrder;
	private String lessonTitle;
	private int typeId;
	private String content;
	private Date lastModified;
	/**
	 * sendTime and lastModified are separate Date fields, and setting one leaves the other
	 * untouched.
	 */
	private Date sendTime;
	/**
	 * Only counters 1, 3 and 4 exist here, while UserNews also has actionCount2; each is a plain
	 * int that reads 0 until set.
	 */
	private int actionCount1;
	private int actionCount3;
	private int actionCount4;
	/**
	 * A long with no unit stated in this class and no link to sendTime in its code; it reads 0
	 * until set.
	 */
	private long timeInterval;
	/**
	 * A boolean flag carried with the record, and since it is not transient it is also written out
	 * when the object is serialized; it reads false until set.
	 */
	private boolean audioPlaying;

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

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getLessonOrder() {
		return lessonOrder;
	}

	public void setLessonOrder(int lessonOrder) {
		this.lessonOrder = lessonOrder;
	}

	public String getLessonTitle() {
		return lessonTitle;
	}

	public void setLessonTitle(String lessonTitle) {
		this.lessonTitle = lessonTitle;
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

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public int getActionCount1() {
		return actionCount1;
	}

	public void setActionCount1(int actionCount1) {
		this.actionCount1 = actionCount1;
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

	public long getTimeInterval() {
		return timeInterval;
	}

	public void setTimeInterval(long timeInterval) {
		this.timeInterval = timeInterval;
	}

	public boolean isAudioPlaying() {
		return audioPlaying;
	}

	public void setAudioPlaying(boolean audioPlaying) {
		this.audioPlaying = audioPlaying;
	}
}
