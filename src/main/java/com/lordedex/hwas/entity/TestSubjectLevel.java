/*
 * Groups a list of TestSubject records under one level id and name.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.List;

public class TestSubjectLevel implements Serializable {
	private int id;
	private String name;
	/**
	 * Kept as the List reference the setter received and returned as that same reference; it stays
	 * null until setSubjects is called.
	 */
	private List<TestSubject> subjects;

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

	public List<TestSubject> getSubjects() {
		return subjects;
	}

	public void setSubjects(List<TestSubject> subjects) {
		this.subjects = subjects;
	}
}
