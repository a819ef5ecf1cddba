/*
 * Holds one comment on a training class, with display data for a teacher and a student. Each party
 * has a name, an icon string and its own last-modified date, and the record also carries the
 * comment date, an int score and the comment text.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;

public class TrainClassComment implements Serializable {
	private int teacherId;
	private String teacherName;
	private String teacherIcon;
	/**
	 * teacherLastModified and studentLastModified are kept apart from commentDate, so each party's
	 * date can differ from the date of the comment.
	 */
	private Date teacherLastModified;
	private String studentName;
	private String studentIcon;
	private Date studentLastModified;
	private Date commentDate;
	/**
	 * An unbounded int with no range check; an unset score reads 0, which looks the same as a
	 * score that was given as 0.
	 */
	private int score;
	private String comments;

	public int getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(int teacherId) {
		this.teacherId = teacherId;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getTeacherIcon() {
		return teacherIcon;
	}

	public void setTeacherIcon(String teacherIcon) {
		this.teacherIcon = teacherIcon;
	}

	public Date getTeacherLastModified() {
		return teacherLastModified;
	}

	public void setTeacherLastModified(Date teacherLastModified) {
		this.teacherLastModified = teacherLastModified;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getStudentIcon() {
		return studentIcon;
	}

	public void setStudentIcon(String studentIcon) {
		this.studentIcon = studentIcon;
	}

	public Date getStudentLastModified() {
		return studentLastModified;
	}

	public void setStudentLastModified(Date studentLastModified) {
		this.studentLastModified = studentLastModified;
	}

	public Date getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(Date commentDate) {
		this.commentDate = commentDate;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}
}
