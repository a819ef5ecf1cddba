/*
 * Carries one piece of work tied to a class and a lesson. It holds the user's id, name, icon and
 * last-modified date, the teacher's id and name, the work content with its submit date, and
 * correction content, a voice string and a correction date. Comments, a state id and name, and the
 * record's own last-modified date complete it, and every accessor touches exactly one field.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;

public class TrainClassWork implements Serializable {
	private int id;
	/**
	 * classId and className are set independently, and nothing here checks that the name matches
	 * the id.
	 */
	private int classId;
	private String className;
	private int lessonId;
	/**
	 * lessonOrder is stored apart from lessonId, and both read 0 until set.
	 */
	private int lessonOrder;
	private int userId;
	private String userName;
	private String userIcon;
	private Date userLastModified;
	private int teacherId;
	private String teacherName;
	private String workContent;
	/**
	 * submitDate and correctDate are independent Date fields; correctDate reads null until set,
	 * and nothing requires it to come after submitDate.
	 */
	private Date submitDate;
	private String correctContent;
	/**
	 * Held as a String like correctContent; the class neither reads nor checks what it contains.
	 */
	private String correctVoice;
	private Date correctDate;
	private String comments;
	private int stateId;
	private String stateName;
	/**
	 * Belongs to this record itself, while userLastModified belongs to the user fields, so
	 * updating one leaves the other unchanged.
	 */
	private Date lastModified;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getLessonId() {
		return lessonId;
	}

	public void setLessonId(int lessonId) {
		this.lessonId = lessonId;
	}

	public int getLessonOrder() {
		return lessonOrder;
	}

	public void setLessonOrder(int lessonOrder) {
		this.lessonOrder = lessonOrder;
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

	public int getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(int teacherId) {
		this.teacherId = teacherId;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getWorkContent() {
		return workContent;
	}

	public void setWorkContent(String workContent) {
		this.workContent = workContent;
	}

	public Date getSubmitDate() {
		return submitDate;
	}

	public void setSubmitDate(Date submitDate) {
		this.submitDate = submitDate;
	}

	public String getCorrectContent() {
		return correctContent;
	}

	public void setCorrectContent(String correctContent) {
		this.correctContent = correctContent;
	}

	public String getCorrectVoice() {
		return correctVoice;
	}

	public void setCorrectVoice(String correctVoice) {
		this.correctVoice = correctVoice;
	}

	public Date getCorrectDate() {
		return correctDate;
	}

	public void setCorrectDate(Date correctDate) {
		this.correctDate = correctDate;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public int getStateId() {
		return stateId;
	}

	public void setStateId(int stateId) {
		this.stateId = stateId;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
}
