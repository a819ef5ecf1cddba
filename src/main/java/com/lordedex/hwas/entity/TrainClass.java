/*
 * Describes one training class as a flat serializable record: type and state each appear as an id
 * and a name string, the host organisation and the teacher as ids with names, and the fee as a
 * BigDecimal. It also holds two fields prefixed "my", student counts, a least-correct count and an
 * optional list of TrainClassLesson objects. Accessors read and write fields directly, and only
 * setStudentCount converts its argument.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class TrainClass implements Serializable {
	private int id;
	private String name;
	private int typeId;
	private String typeName;
	private int stateId;
	private String stateName;
	private String description;
	private int htmlId;
	private String hostOrgName;
	private int hostOrgHtmlId;
	private String hostAddress;
	private int teacherId;
	private String teacherName;
	/**
	 * Unlike the int ids, timGroupId is a String, so it reads null rather than 0 when unset.
	 */
	private String timGroupId;
	private String icon;
	private String portrait;
	private Date lastModified;
	/**
	 * BigDecimal keeps the fee exact in decimal, but it reads null, not zero, until setFeeValue is
	 * called, so any arithmetic on it must handle null.
	 */
	private BigDecimal feeValue;
	/**
	 * studentMaxCount and studentCount are independent ints, and nothing here keeps studentCount
	 * at or below studentMaxCount.
	 */
	private int studentMaxCount;
	private int studentCount;
	private int leastCorrectCount;
	private int myStudentId;
	private int myStudentStateId;
	/**
	 * Stored by reference and left null when no lessons were set, which is distinct from an empty
	 * list.
	 */
	private List<TrainClassLesson> lessons;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public int getStateId() {
		return stateId;
	}

	public void setStateId(int stateId) {
		this.stateId = stateId;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getHtmlId() {
		return htmlId;
	}

	public void setHtmlId(int htmlId) {
		this.htmlId = htmlId;
	}

	public String getHostOrgName() {
		return hostOrgName;
	}

	public void setHostOrgName(String hostOrgName) {
		this.hostOrgName = hostOrgName;
	}

	public int getHostOrgHtmlId() {
		return hostOrgHtmlId;
	}

	public void setHostOrgHtmlId(int hostOrgHtmlId) {
		this.hostOrgHtmlId = hostOrgHtmlId;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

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

	public String getTimGroupId() {
		return timGroupId;
	}

	public void setTimGroupId(String timGroupId) {
		this.timGroupId = timGroupId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public BigDecimal getFeeValue() {
		return feeValue;
	}

	public void setFeeValue(BigDecimal feeValue) {
		this.feeValue = feeValue;
	}

	public int getStudentMaxCount() {
		return studentMaxCount;
	}

	public void setStudentMaxCount(int studentMaxCount) {
		this.studentMaxCount = studentMaxCount;
	}

	public int getStudentCount() {
		return studentCount;
	}

	/**
	 * Accepts a long and narrows it with an int cast that keeps only the low 32 bits: 25L stores
	 * 25, but 4294967297L stores 1 and 3000000000L stores -1294967296.
	 */
	public void setStudentCount(long studentCount) {
		this.studentCount = (int) studentCount;
	}

	public int getLeastCorrectCount() {
		return leastCorrectCount;
	}

	public void setLeastCorrectCount(int leastCorrectCount) {
		this.leastCorrectCount = leastCorrectCount;
	}

	public int getMyStudentId() {
		return myStudentId;
	}

	public void setMyStudentId(int myStudentId) {
		this.myStudentId = myStudentId;
	}

	public int getMyStudentStateId() {
		return myStudentStateId;
	}

	public void setMyStudentStateId(int myStudentStateId) {
		this.myStudentStateId = myStudentStateId;
	}

	public List<TrainClassLesson> getLessons() {
		return lessons;
	}

	public void setLessons(List<TrainClassLesson> lessons) {
		this.lessons = lessons;
	}
}
