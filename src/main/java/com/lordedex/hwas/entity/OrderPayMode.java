/*
 * Names one payment mode by int id, display name and a modeType string; PageInfoOrder and
 * PageInfoVip each carry a list of these.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;

public class OrderPayMode implements Serializable {
	private int id;
	private String name;
	private String modeType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getModeType() {
		return modeType;
	}

	public void setModeType(String modeType) {
		this.modeType = modeType;
	}
}
