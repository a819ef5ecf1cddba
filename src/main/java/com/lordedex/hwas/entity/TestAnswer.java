/*
 * Records one test answer: the answering user by id and name, an org id, the answer Date, a level
 * as id plus name, an int score, an int passed value and the list of TestAnswerSubject entries
 * answered. The class does not compute score or passed from the subjects; both hold whatever the
 * caller sets.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class TestAnswer implements Serializable {
	private int id;
	private int orgId;
	private int userId;
	private String userName;
	private Date answerDate;
	private int levelId;
	private String levelName;
	private int score;
	private int passed;
	/**
	 * Null until setSubjects; each subject holds its own answerId, which this class does not check
	 * against id.
	 */
	private List<TestAnswerSubject> subjects;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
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

	public Date getAnswerDate() {
		return answerDate;
	}

	public void setAnswerDate(Date answerDate) {
		this.answerDate = answerDate;
	}

	public int getLevelId() {
		return levelId;
	}

	public void setLevelId(int levelId) {
		this.levelId = levelId;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getPassed() {
		return passed;
	}

	public void setPassed(int passed) {
		this.passed = passed;
	}

	public List<TestAnswerSubject> getSubjects() {
		return subjects;
	}

	public void setSubjects(List<TestAnswerSubject> subjects) {
		this.subjects = subjects;
	}
}
