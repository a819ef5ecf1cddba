/*
 * Holds one ranked result row: place, title, school, teacher, name, a BigDecimal pollScore,
 * rewardLevelName, a single url1 and lastModified. It declares no constructor and relies on the
 * default one. The class sorts nothing; place is whatever the caller sets and is not derived from
 * pollScore.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class GameResult implements Serializable {
	private int place;
	private String title;
	private String school;
	private String teacher;
	private String name;
	/**
	 * BigDecimal keeps the exact decimal value. equals also compares scale, so 9.5 and 9.50 are
	 * unequal under equals, while compareTo returns 0 for them.
	 */
	private BigDecimal pollScore;
	private String rewardLevelName;
	private String url1;
	private Date lastModified;

	public int getPlace() {
		return place;
	}

	public void setPlace(int place) {
		this.place = place;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getPollScore() {
		return pollScore;
	}

	public void setPollScore(BigDecimal pollScore) {
		this.pollScore = pollScore;
	}

	public String getRewardLevelName() {
		return rewardLevelName;
	}

	public void setRewardLevelName(String rewardLevelName) {
		this.rewardLevelName = rewardLevelName;
	}

	public String getUrl1() {
		return url1;
	}

	public void setUrl1(String url1) {
		this.url1 = url1;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
}
