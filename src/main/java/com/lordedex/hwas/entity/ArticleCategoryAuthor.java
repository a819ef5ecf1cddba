/*
 * Carries an author's id, name and an int starFlag. The flag is a plain int with no allowed values
 * enforced, and every field defaults to 0 or null.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;

public class ArticleCategoryAuthor implements Serializable {
	private int id;
	private String name;
	private int starFlag;

	public ArticleCategoryAuthor() {
	}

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

	public int getStarFlag() {
		return starFlag;
	}

	public void setStarFlag(int starFlag) {
		this.starFlag = starFlag;
	}
}
