/*
 * Serializable holder for one membership type: id, name, an int duration and a BigDecimal
 * discount. BigDecimal holds a decimal value such as 0.85 exactly, which a double cannot.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class UserVipType implements Serializable {
	private int id;
	private String name;
	private int vipDuration;
	private BigDecimal vipDiscount;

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

	public int getVipDuration() {
		return vipDuration;
	}

	public void setVipDuration(int vipDuration) {
		this.vipDuration = vipDuration;
	}

	public BigDecimal getVipDiscount() {
		return vipDiscount;
	}

	public void setVipDiscount(BigDecimal vipDiscount) {
		this.vipDiscount = vipDiscount;
	}
}
