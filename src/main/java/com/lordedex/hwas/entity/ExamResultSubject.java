/*
 * Holds one subject with its displayNo, title, srcImage, lastModified and list of ExamResultOption
 * entries, plus two codes, rightCode and answerCode. The class never compares the two codes; any
 * such check, for example with String.equals, is left to callers, and either code may be null.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ExamResultSubject implements Serializable {
	private int displayNo;
	private String title;
	private String rightCode;
	private String answerCode;
	private String srcImage;
	private Date lastModified;
	/**
	 * Stored and returned as the caller's own list, so mutating it through getOptions changes this
	 * subject. It is null until set.
	 */
	private List<ExamResultOption> options;

	public ExamResultSubject() {
	}

	public int getDisplayNo() {
		return displayNo;
	}

	public void setDisplayNo(int displayNo) {
		this.displayNo = displayNo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public List<ExamResultOption> getOptions() {
		return options;
	}

	public void setOptions(List<ExamResultOption> options) {
		this.options = options;
	}
}
