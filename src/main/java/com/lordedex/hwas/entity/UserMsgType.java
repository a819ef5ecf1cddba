/*
 * Pairs a message type id with a long msgCnt value, each read and written directly.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;

public class UserMsgType implements Serializable {
	private int id;
	private long msgCnt;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getMsgCnt() {
		return msgCnt;
	}

	public void setMsgCnt(long msgCnt) {
		this.msgCnt = msgCnt;
	}
}
