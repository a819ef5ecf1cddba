/*
 * Records one charge entry: a description, the charge Date, a BigDecimal charge value and an int
 * operateId, with plain getters and setters and fields left null or zero until set.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class MemberCardAccount implements Serializable {
	private String description;
	private Date chargeDate;
	/**
	 * BigDecimal keeps the exact decimal value; the sign is not checked here.
	 */
	private BigDecimal chargeValue;
	private int operateId;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getChargeDate() {
		return chargeDate;
	}

	public void setChargeDate(Date chargeDate) {
		this.chargeDate = chargeDate;
	}

	public BigDecimal getChargeValue() {
		return chargeValue;
	}

	public void setChargeValue(BigDecimal chargeValue) {
		this.chargeValue = chargeValue;
	}

	public int getOperateId() {
		return operateId;
	}

	public void setOperateId(int operateId) {
		this.operateId = operateId;
	}
}
