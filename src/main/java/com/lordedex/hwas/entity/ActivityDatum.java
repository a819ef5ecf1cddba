/*
 * Carries a name, a content string and a lastModified Date as Serializable fields. All three start
 * null and are set and read without checks.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;

public class ActivityDatum implements Serializable {
	private String name;
	private String content;
	private Date lastModified;

	public ActivityDatum() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
}
