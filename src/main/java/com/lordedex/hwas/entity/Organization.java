/*
 * Builds a tree of organizations: each node has an int id, a name and a list of child nodes of the
 * same type, which stays null until setChildren is called.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.List;

public class Organization implements Serializable {
	private int id;
	private String name;
	private List<Organization> children;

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

	public List<Organization> getChildren() {
		return children;
	}

	public void setChildren(List<Organization> children) {
		this.children = children;
	}
}
