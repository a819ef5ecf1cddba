/*
 * Pairs a String code with a title for one option. Both start null, and code is kept as a String
 * rather than a number.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;

public class ExamResultOption implements Serializable {
	private String code;
	private String title;

	public ExamResultOption() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
