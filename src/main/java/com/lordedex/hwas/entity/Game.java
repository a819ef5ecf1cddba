/*
 * Holds one game record: title, hostAddress, a poll window from pollBeginDate to pollEndDate,
 * stateId and stateName, portrait, lastModified, htmlId and a rule string. It declares no
 * constructor, so Java supplies the public no-argument one. The fields are unchecked and
 * independent: nothing orders the two poll dates or ties stateName to stateId.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;

public class Game implements Serializable {
	private int id;
	private String title;
	private String hostAddress;
	/**
	 * A mutable Date kept by reference, so changes to the object returned by getPollBeginDate also
	 * show up here.
	 */
	private Date pollBeginDate;
	private Date pollEndDate;
	private int stateId;
	private String stateName;
	private String portrait;
	private Date lastModified;
	private int htmlId;
	private String rule;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public Date getPollBeginDate() {
		return pollBeginDate;
	}

	public void setPollBeginDate(Date pollBeginDate) {
		this.pollBeginDate = pollBeginDate;
	}

	public Date getPollEndDate() {
		return pollEndDate;
	}

	public void setPollEndDate(Date pollEndDate) {
		this.pollEndDate = pollEndDate;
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

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public int getHtmlId() {
		return htmlId;
	}

	public void setHtmlId(int htmlId) {
		this.htmlId = htmlId;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}
}
