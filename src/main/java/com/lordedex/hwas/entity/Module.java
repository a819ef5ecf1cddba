/*
 * Describes one module entry: id, name, action and uri strings, an int priority, a type given as
 * both id and name, a fullName and an int vipPrice. All fields are plain values read and written
 * by their accessors, so the object is fully mutable and starts with zeros and nulls.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;

public class Module implements Serializable {
	private int id;
	private String name;
	private String action;
	private String uri;
	private int priority;
	private int typeId;
	private String typeName;
	private String fullName;
	/**
	 * A whole-number int, unlike the BigDecimal prices elsewhere in this package, so fractional
	 * amounts cannot be stored.
	 */
	private int vipPrice;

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

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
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

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public int getVipPrice() {
		return vipPrice;
	}

	public void setVipPrice(int vipPrice) {
		this.vipPrice = vipPrice;
	}
}
