/*
 * Serializable record that holds only an int id with its getter and setter.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;

public class UserFeedback implements Serializable {
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
