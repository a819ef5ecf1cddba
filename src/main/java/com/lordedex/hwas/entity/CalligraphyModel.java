/*
 * Holds one model entry: id, typeId, author, fontName, keyword, title, three image strings and a
 * lastModified Date. Each field has its own setter with no cross-checks, so any image field may
 * stay null while the others are filled. Every field is a primitive, a String or a Date, and all
 * of these can be serialized.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;

public class CalligraphyModel implements Serializable {
	private int id;
	private int typeId;
	private String author;
	private String fontName;
	private String keyword;
	private String title;
	/**
	 * First of three image strings (iconImage, normalImage, originalImage). None is computed from
	 * another, so each must be set explicitly.
	 */
	private String iconImage;
	private String normalImage;
	private String originalImage;
	private Date lastModified;

	public CalligraphyModel() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIconImage() {
		return iconImage;
	}

	public void setIconImage(String iconImage) {
		this.iconImage = iconImage;
	}

	public String getNormalImage() {
		return normalImage;
	}

	public void setNormalImage(String normalImage) {
		this.normalImage = normalImage;
	}

	public String getOriginalImage() {
		return originalImage;
	}

	public void setOriginalImage(String originalImage) {
		this.originalImage = originalImage;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
}
