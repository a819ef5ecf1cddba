/*
 * Describes one recharge option for a member card: the amount charged, the bonus given with it,
 * and a checked flag that marks the option as selected.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 会员卡充值面额
 */
public class MemberCardMoney implements Serializable {

	private int id;
	private BigDecimal chargeValue; //充值面值
	private BigDecimal giveValue; // 赠送
	/**
	 * Only a selection marker; it is not tied to id or to either amount.
	 */
	private boolean checked;

	public MemberCardMoney() {
	}
	/**
	 * Always starts the option unchecked; the no-arg constructor instead leaves both amounts null.
	 */
	public MemberCardMoney(int id, BigDecimal chargeValue, BigDecimal giveValue) {
		this.id = id;
		this.chargeValue = chargeValue;
		this.giveValue = giveValue;
		this.checked = false;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public BigDecimal getChargeValue() {
		return chargeValue;
	}
	public void setChargeValue(BigDecimal chargeValue) {
		this.chargeValue = chargeValue;
	}
	public BigDecimal getGiveValue() {
		return giveValue;
	}
	public void setGiveValue(BigDecimal giveValue) {
		this.giveValue = giveValue;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
