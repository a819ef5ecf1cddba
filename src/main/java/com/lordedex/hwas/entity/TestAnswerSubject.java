/*
 * Holds one subject within a test answer: its place via answerId and displayNo, the source
 * subjectId, a category, type and level each as id plus name, a rightCode and an answerCode
 * string, an int passed value, the subject's text and image, a last-modified Date and its list of
 * TestAnswerOption entries. TestAnswer holds a list of these, and each carries its options in
 * turn, giving a three-level tree of answer, subject and option.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class TestAnswerSubject implements Serializable {
	private int id;
	private int answerId;
	private int displayNo;
	/**
	 * Separate from id; both are plain ints with no link enforced between them.
	 */
	private int subjectId;
	private int categoryId;
	private String categoryName;
	private int typeId;
	private String typeName;
	private int levelId;
	private String levelName;
	/**
	 * Both codes are plain Strings; this class never compares rightCode with answerCode, so passed
	 * is not derived from them here.
	 */
	private String rightCode;
	private String answerCode;
	/**
	 * An int, not a boolean; its value is whatever the caller sets, defaulting to 0.
	 */
	private int passed;
	private String title;
	private String description;
	private String srcImage;
	private Date lastModified;
	/**
	 * Null until setOptions; each option repeats answerId and subjectId, which nothing here checks
	 * against this subject's fields.
	 */
	private List<TestAnswerOption> options;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAnswerId() {
		return answerId;
	}

	public void setAnswerId(int answerId) {
		this.answerId = answerId;
	}

	public int getDisplayNo() {
		return displayNo;
	}

	public void setDisplayNo(int displayNo) {
		this.displayNo = displayNo;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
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

	public String getRightCode() {
		return rightCode;
	}

	public void setRightCode(String rightCode) {
		this.rightCode = rightCode;
	}

	public String getAnswerCode() {
		return answerCode;
	}

	public void setAnswerCode(String answerCode) {
		this.answerCode = answerCode;
	}

	public int getPassed() {
		return passed;
	}

	public void setPassed(int passed) {
		this.passed = passed;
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

	public List<TestAnswerOption> getOptions() {
		return options;
	}

	public void setOptions(List<TestAnswerOption> options) {
		this.options = options;
	}
}
