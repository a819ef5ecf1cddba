/*
 * Serializable holder for one membership record: client type name, module name, description, an
 * int fee state and an expiry date. It has only the default constructor, so a new instance has
 * feeState 0 and null strings and date until its setters run.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;

public class UserVip implements Serializable {
	private String clientTypeName;
	private String moduleName;
	private String description;
	private int feeState;
	private Date expireDate;

	public String getClientTypeName() {
		return clientTypeName;
	}

	public void setClientTypeName(String clientTypeName) {
		this.clientTypeName = clientTypeName;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getFeeState() {
		return feeState;
	}

	public void setFeeState(int feeState) {
		this.feeState = feeState;
	}

	public Date getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(Date expireDate) {
		this.expireDate = expireDate;
	}
}
