/*
 * Pairs an int id and a chargeNo string with a pay state given both as an int id and as a display
 * name; the two state fields are set independently, so nothing here keeps them consistent.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;

public class MemberCardOperate implements Serializable {
	private int id;
	private String chargeNo;
	private int payStateId;
	private String payStateName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getChargeNo() {
		return chargeNo;
	}

	public void setChargeNo(String chargeNo) {
		this.chargeNo = chargeNo;
	}

	public int getPayStateId() {
		return payStateId;
	}

	public void setPayStateId(int payStateId) {
		this.payStateId = payStateId;
	}

	public String getPayStateName() {
		return payStateName;
	}

	public void setPayStateName(String payStateName) {
		this.payStateName = payStateName;
	}
}
