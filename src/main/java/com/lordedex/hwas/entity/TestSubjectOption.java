/*
 * Holds one option row tied to a test subject only through the int subjectId, not a TestSubject
 * reference, and it has no id of its own; the other fields are a code, title, description, display
 * number, image source string and last-modified date.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;

public class TestSubjectOption implements Serializable {
	private int subjectId;
	private String code;
	private String title;
	private String description;
	/**
	 * A plain int with no range check that reads 0 when never set, so every option left unset
	 * shares that same value.
	 */
	private int displayNo;
	private String srcImage;
	private Date lastModified;

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getDisplayNo() {
		return displayNo;
	}

	public void setDisplayNo(int displayNo) {
		this.displayNo = displayNo;
	}

	public String getSrcImage() {
		return srcImage;
	}

	public void setSrcImage(String srcImage) {
		this.srcImage = srcImage;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
}
