/*
 * Records one sign-in entry for a lesson: the lesson id, order and state name, the lesson's begin
 * and end times, the student and user ids with the student name, a canSignin value, the sign-in
 * time, and the entry's own state id and name.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;

public class TrainClassSignin implements Serializable {
	private int id;
	private int lessonId;
	private int lessonOrder;
	private String lessonStateName;
	private Date beginTime;
	private Date endTime;
	private int studentId;
	private String studentName;
	private int userId;
	/**
	 * canSignin is an int, not a boolean; this class gives no meaning to any of its values, and it
	 * reads 0 until set.
	 */
	private int canSignin;
	/**
	 * Reads null until set and is separate from beginTime and endTime; nothing here checks that it
	 * falls between them.
	 */
	private Date signinTime;
	/**
	 * stateId and stateName belong to this entry, while lessonStateName is a separate lesson
	 * field, and setting one never updates the other.
	 */
	private int stateId;
	private String stateName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getLessonStateName() {
		return lessonStateName;
	}

	public void setLessonStateName(String lessonStateName) {
		this.lessonStateName = lessonStateName;
	}

	public Date getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public int getStudentId() {
		return studentId;
	}

	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getCanSignin() {
		return canSignin;
	}

	public void setCanSignin(int canSignin) {
		this.canSignin = canSignin;
	}

	public Date getSigninTime() {
		return signinTime;
	}

	public void setSigninTime(Date signinTime) {
		this.signinTime = signinTime;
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
}
