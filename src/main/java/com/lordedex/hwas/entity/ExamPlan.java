/*
 * Holds one exam plan with its schedule, mode, state and capacity, plus the classroom it uses. The
 * classroom's id, name, icon and lastModified are kept as this object's own fields, not as a
 * nested object. The state is stored as both stateId and stateName, with no link between them. The
 * setters accept any values, so callers that need beginTime before endTime, or registerCount
 * within maxCount, must check this themselves.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;

public class ExamPlan implements Serializable {
	private int id;
	private String name;
	private String description;
	private String modeName;
	/**
	 * Both Dates are mutable and kept by reference, so changing a returned beginTime or endTime
	 * changes this plan too.
	 */
	private Date beginTime;
	private Date endTime;
	private int stateId;
	private String stateName;
	/**
	 * Both counts are plain ints, set separately and defaulting to 0; the class keeps no relation
	 * between them.
	 */
	private int registerCount;
	private int maxCount;
	/**
	 * First of the classroom fields. Each is set on its own, and none is filled in from
	 * classroomId.
	 */
	private int classroomId;
	private String classroomName;
	private String classroomIcon;
	private Date classroomLastModified;

	public ExamPlan() {
	}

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getModeName() {
		return modeName;
	}

	public void setModeName(String modeName) {
		this.modeName = modeName;
	}

	public Date getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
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

	public int getRegisterCount() {
		return registerCount;
	}

	public void setRegisterCount(int registerCount) {
		this.registerCount = registerCount;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public int getClassroomId() {
		return classroomId;
	}

	public void setClassroomId(int classroomId) {
		this.classroomId = classroomId;
	}

	public String getClassroomName() {
		return classroomName;
	}

	public void setClassroomName(String classroomName) {
		this.classroomName = classroomName;
	}

	public String getClassroomIcon() {
		return classroomIcon;
	}

	public void setClassroomIcon(String classroomIcon) {
		this.classroomIcon = classroomIcon;
	}

	public Date getClassroomLastModified() {
		return classroomLastModified;
	}

	public void setClassroomLastModified(Date classroomLastModified) {
		this.classroomLastModified = classroomLastModified;
	}
}
