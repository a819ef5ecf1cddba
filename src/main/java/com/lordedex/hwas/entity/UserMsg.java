/*
 * Holds one user message with an id, a message type id, an action type id, a title, content, a
 * send time, an int recvFlag and a receive time.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;

public class UserMsg implements Serializable {
	private int id;
	private int msgTypeId;
	private int actionTypeId;
	private String title;
	private String content;
	private Date sendTime;
	/**
	 * recvFlag and recvTime are set separately and nothing here keeps them in step, so a flag can
	 * be set while recvTime still reads null.
	 */
	private int recvFlag;
	private Date recvTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMsgTypeId() {
		return msgTypeId;
	}

	public void setMsgTypeId(int msgTypeId) {
		this.msgTypeId = msgTypeId;
	}

	public int getActionTypeId() {
		return actionTypeId;
	}

	public void setActionTypeId(int actionTypeId) {
		this.actionTypeId = actionTypeId;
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

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public int getRecvFlag() {
		return recvFlag;
	}

	public void setRecvFlag(int recvFlag) {
		this.recvFlag = recvFlag;
	}

	public Date getRecvTime() {
		return recvTime;
	}

	public void setRecvTime(Date recvTime) {
		this.recvTime = recvTime;
	}
}
