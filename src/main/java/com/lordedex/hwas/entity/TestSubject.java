/*
 * Carries one test subject as a serializable record: numeric ids for category, type and level sit
 * beside matching name strings, with a code, title, description, an image source string and a
 * last-modified date. Every accessor reads or writes one field directly with no validation, so int
 * fields read 0 and reference fields read null until they are set.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;

public class TestSubject implements Serializable {
	/**
	 * Reads 0 until setId is called, since int fields default to 0, so the getter cannot tell an
	 * unset id from an id of 0.
	 */
	private int id;
	private int categoryId;
	private String categoryName;
	private int typeId;
	private String typeName;
	private int levelId;
	private String levelName;
	private String code;
	private String title;
	private String description;
	private String srcImage;
	/**
	 * getLastModified returns this same Date object, so changing it through the returned reference
	 * also changes this record.
	 */
	private Date lastModified;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getLevelId() {
		return levelId;
	}

	public void setLevelId(int levelId) {
		this.levelId = levelId;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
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
