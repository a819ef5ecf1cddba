/*
 * Holds one activity as plain mutable fields, with a no-argument constructor and a getter and
 * setter for each field. It implements Serializable, so serializing it also writes the member and
 * datum lists. Nothing is checked or copied: int fields start at 0 and object fields at null until
 * they are set.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Activity implements Serializable {
	private int id;
	private String title;
	private String content;
	private String address;
	private Date beginTime;
	private int stateId;
	private String icon;
	private String portrait;
	private Date lastModified;
	/**
	 * setMembers keeps the caller's List itself, and getMembers returns that same reference, so
	 * changes made on either side show up here. It is null until set.
	 */
	private List<ActivityMember> members;
	/**
	 * Follows the same rule as members: the caller's list is stored and returned unchanged, and it
	 * is null until setDatums runs.
	 */
	private List<ActivityDatum> datums;

	public Activity() {
	}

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Date getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	public int getStateId() {
		return stateId;
	}

	public void setStateId(int stateId) {
		this.stateId = stateId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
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

	public List<ActivityMember> getMembers() {
		return members;
	}

	public void setMembers(List<ActivityMember> members) {
		this.members = members;
	}

	public List<ActivityDatum> getDatums() {
		return datums;
	}

	public void setDatums(List<ActivityDatum> datums) {
		this.datums = datums;
	}
}
