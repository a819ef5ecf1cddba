/*
 * Describes one reward card with a title, a description, a type id and name, an int fee value and
 * a reward time.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;

public class TrainRewardCard implements Serializable {
	/**
	 * Only a getter is declared for id and no method here assigns it, so it reads 0 unless the
	 * field is filled another way, such as by deserialization.
	 */
	private int id;
	private String title;
	private String description;
	private int typeId;
	private String typeName;
	/**
	 * An int here, unlike the BigDecimal fee in TrainClass, so it holds whole numbers only.
	 */
	private int feeValue;
	private Date rewardTime;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getFeeValue() {
		return feeValue;
	}

	public void setFeeValue(int feeValue) {
		this.feeValue = feeValue;
	}

	public Date getRewardTime() {
		return rewardTime;
	}

	public void setRewardTime(Date rewardTime) {
		this.rewardTime = rewardTime;
	}
}
