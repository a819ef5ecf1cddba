/*
 * Holds one video entry with an id, frame, charactor and content strings, and a last-modified
 * date.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;

public class TrainLessonVideo implements Serializable {
	private int id;
	private String frame;
	/**
	 * The field and its accessors are spelled charactor, and that spelling is the bean property
	 * name the getter and setter expose.
	 */
	private String charactor;
	private String content;
	private Date lastModified;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrame() {
		return frame;
	}

	public void setFrame(String frame) {
		this.frame = frame;
	}

	public String getCharactor() {
		return charactor;
	}

	public void setCharactor(String charactor) {
		this.charactor = charactor;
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
