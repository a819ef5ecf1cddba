/*
 * Pairs an id and name with a list of ArticleCategoryAuthor entries. setAuthors stores the
 * caller's list itself, and getAuthors returns that same list, or null if it was never set.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.List;

public class ArticleCategoryAge implements Serializable {
	private int id;
	private String name;
	private List<ArticleCategoryAuthor> authors;

	public ArticleCategoryAge() {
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

	public List<ArticleCategoryAuthor> getAuthors() {
		return authors;
	}

	public void setAuthors(List<ArticleCategoryAuthor> authors) {
		this.authors = authors;
	}
}
