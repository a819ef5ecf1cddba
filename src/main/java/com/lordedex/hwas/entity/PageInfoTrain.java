/*
 * Gathers the data for a study-room live page: the room id, a timestamp, the user and that user's
 * class count, plus lists of headlines, lessons, messages and subjects. The constructor creates
 * all four lists empty, so a fresh object never returns null from their getters. Each setter
 * stores the list reference it is given rather than copying it, so passing null replaces the empty
 * list with null.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 书房直播间页面信息
 *
 */
public class PageInfoTrain implements Serializable {
	private long id;			// 书房ID - 同登入用户ID
	private Date time;			// 时间戳
	private int userId;
	/**
	 * Count stored as given; nothing here computes it from the lessons list.
	 */
	private long myClassCount;
	
	private List<ClientHeadline> clientHeadlines;
	private List<TrainClassLesson> lessons;
	private List<TrainLessonMsg> msgs;
	private List<TrainSubject> subjects;
	
	/**
	 * Starts every list empty, so callers can add to the list a getter returns without checking
	 * for null first.
	 */
	public PageInfoTrain() {
		clientHeadlines = new ArrayList<ClientHeadline>();
		lessons = new ArrayList<TrainClassLesson>();
		msgs = new ArrayList<TrainLessonMsg>();
		subjects = new ArrayList<TrainSubject>();
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public long getMyClassCount() {
		return myClassCount;
	}

	public void setMyClassCount(long myClassCount) {
		this.myClassCount = myClassCount;
	}

	public List<ClientHeadline> getClientHeadlines() {
		return clientHeadlines;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show through this object.
	 */
	public void setClientHeadlines(List<ClientHeadline> clientHeadlines) {
		this.clientHeadlines = clientHeadlines;
	}

	public List<TrainClassLesson> getLessons() {
		return lessons;
	}

	public void setLessons(List<TrainClassLesson> lessons) {
		this.lessons = lessons;
	}

	public List<TrainLessonMsg> getMsgs() {
		return msgs;
	}

	public void setMsgs(List<TrainLessonMsg> msgs) {
		this.msgs = msgs;
	}

	public List<TrainSubject> getSubjects() {
		return subjects;
	}

	public void setSubjects(List<TrainSubject> subjects) {
		this.subjects = subjects;
	}
}
