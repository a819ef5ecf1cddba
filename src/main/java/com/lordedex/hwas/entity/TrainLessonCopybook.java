/*
 * Carries one copybook entry linked to a lesson as a plain serializable record. It holds numeric
 * keys tying it to a lesson, a copybook and a content row, plus the copybook's name and page, a
 * character with five String variants, and a modification time. Every accessor reads or writes
 * exactly one field.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;

public class TrainLessonCopybook implements Serializable {
	private int id;
	/**
	 * The int ids default to 0 when never set, so a 0 cannot be told apart from a real key of 0.
	 */
	private int lessonId;
	private int copybookContentId;
	private int copybookId;
	private String copybookName;
	/**
	 * The page is held as a String, and nothing here parses or range-checks it.
	 */
	private String page;
	private String charactor;
	private String smallChar;
	private String mediumChar;
	private String largeChar;
	private String extraLargeChar;
	private String layoutChar;
	/**
	 * Stored as a mutable java.util.Date, so the value can change after it is set.
	 */
	private Date lastModified;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getLessonId() {
		return lessonId;
	}
	public void setLessonId(int lessonId) {
		this.lessonId = lessonId;
	}
	public int getCopybookContentId() {
		return copybookContentId;
	}
	public void setCopybookContentId(int copybookContentId) {
		this.copybookContentId = copybookContentId;
	}
	public int getCopybookId() {
		return copybookId;
	}
	public void setCopybookId(int copybookId) {
		this.copybookId = copybookId;
	}
	public String getCopybookName() {
		return copybookName;
	}
	public void setCopybookName(String copybookName) {
		this.copybookName = copybookName;
	}
	public String getPage() {
		return page;
	}
	public void setPage(String page) {
		this.page = page;
	}
	public String getCharactor() {
		return charactor;
	}
	public void setCharactor(String charactor) {
		this.charactor = charactor;
	}
	public String getSmallChar() {
		return smallChar;
	}
	public void setSmallChar(String smallChar) {
		this.smallChar = smallChar;
	}
	public String getMediumChar() {
		return mediumChar;
	}
	public void setMediumChar(String mediumChar) {
		this.mediumChar = mediumChar;
	}
	public String getLargeChar() {
		return largeChar;
	}
	public void setLargeChar(String largeChar) {
		this.largeChar = largeChar;
	}
	public String getExtraLargeChar() {
		return extraLargeChar;
	}
	public void setExtraLargeChar(String extraLargeChar) {
		this.extraLargeChar = extraLargeChar;
	}
	public String getLayoutChar() {
		return layoutChar;
	}
	public void setLayoutChar(String layoutChar) {
		this.layoutChar = layoutChar;
	}
	public Date getLastModified() {
		return lastModified;
	}
	/**
	 * Assigns the passed Date reference, not a copy, so changing that Date object afterwards also
	 * changes this record.
	 */
	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
}
