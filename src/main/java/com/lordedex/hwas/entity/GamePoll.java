/*
 * Holds one vote or score cast on an entry in a calligraphy contest, recording the contest and
 * entry targeted, the voter's user id and role, the date, the score, and display names for the
 * voter and role. It is a plain serializable bean: each field is read and written through its own
 * getter and setter, and nothing checks or relates the values.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 书法大赛投票调票信息。
 */
public class GamePoll implements Serializable {

	private int id;
	private int gameId;		// 竞赛ID
	private int gameCalligraphyId; // 竞赛作品ID
	/**
	 * Stored as a raw int, so codes outside 1 and 2 are accepted as given; nothing here derives
	 * roleTypeName from it, so the caller must set the two so that they agree.
	 */
	private int roleTypeId;	// 投票身份标识：1-评委，2-大观
	private int userId;		// 投票用户ID
	private Date pollDate;	// 投票日期
	/**
	 * Stays null until set; BigDecimal keeps decimal scores exact, for example 9.5 stays 9.5.
	 */
	private BigDecimal score; 	// 分数
	private String poller;		// 投票人名称
	private String roleTypeName; // 身份名称
	
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public int getGameCalligraphyId() {
		return gameCalligraphyId;
	}

	public void setGameCalligraphyId(int gameCalligraphyId) {
		this.gameCalligraphyId = gameCalligraphyId;
	}

	public int getRoleTypeId() {
		return roleTypeId;
	}

	public void setRoleTypeId(int roleTypeId) {
		this.roleTypeId = roleTypeId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public Date getPollDate() {
		return pollDate;
	}

	public void setPollDate(Date pollDate) {
		this.pollDate = pollDate;
	}

	public BigDecimal getScore() {
		return score;
	}

	public void setScore(BigDecimal score) {
		this.score = score;
	}

	public String getPoller() {
		return poller;
	}

	public void setPoller(String poller) {
		this.poller = poller;
	}

	public String getRoleTypeName() {
		return roleTypeName;
	}

	public void setRoleTypeName(String roleTypeName) {
		this.roleTypeName = roleTypeName;
	}


}
