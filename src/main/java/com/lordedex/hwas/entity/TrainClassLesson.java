/*
 * Models one lesson of a training class. It carries the lesson's live schedule, state, price,
 * homework and sync details, plus copies of fields from its class, several counters, and lists of
 * textbooks, copybooks, videos, materials and messages. The constructor makes every list empty,
 * and all other fields keep Java defaults (zero or null) until set. No method derives one field
 * from another, so each display or count field holds exactly what the loader put there.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Getters and setters only; no value is checked, and no field is kept in step with another.
 */
public class TrainClassLesson implements Serializable {
	private int id;
	private int classId;	// 班级ID
	/**
	 * Left unset, this stays 0, which is neither a real lesson number nor the -1 marker, so
	 * loaders should always set it.
	 */
	private int lessonOrder;// 课时序号：1、2、3...-1则不显示，用于单条描述信息。
	private Date beginTime;	// 直播开始时间
	private Date endTime;	// 直播结束时间
	/**
	 * The default 0 matches none of the listed states until a value is assigned.
	 */
	private int stateId;	// 课时状态：1-预告，2-直播，3-回放，4-撤下，
	private String description;	// 课堂描述：如"第一节 书法的起源 原创.水墨"
	private String title;		// 课时标题
	/**
	 * Held in whole fen, so 1990 means 19.90 yuan. The default 0 falls under the hide rule, so an
	 * unset price is not shown.
	 */
	private int price;			// 课程价格：RMB分，小于等于0则不显示。
	
	/**
	 * Only 1 has a meaning given; the default 0 reads as a lesson without homework.
	 */
	private int workFlag;		// 课时作业状态：1-有作业，
	private String workDesc;
	private Date workTime;		// 课时作业截止时间
	/**
	 * The default 0 is none of 1, 2 or 9, so a new object carries no sync request until this is
	 * set.
	 */
	private int syncFlag;		// 课时同步-直播：1-需同步；2-正常；9-脏数据
	private Date syncTime;		// 同步时间
	private String syncDesc;	// 同步描述
	private String syncTag;		// 同步验证标识：老师登入成功后获取腾讯视频工具的标识，再同步给Admin<edufront>。
	private String timGroupId;	// 课程群ID
	/**
	 * The default 0 means a new object reports that no group exists, whatever timGroupId holds.
	 */
	private int timGroupState;	// 群状态：0-不存在，1-已存在
	
	/**
	 * Display text loaded alongside stateId; changing stateId does not update it.
	 */
	private String stateName;
	/**
	 * The class* fields below are copies of the parent class's data. Nothing ties them to classId,
	 * so they go stale if the class changes after loading.
	 */
	private String className;
	private String classDescription;
	private int classTeacherId;
	private int classNeedTop;	// 竞赛推荐课：1-是，2-否
	private int classNeedShow;	// 可见：1-可见，2-不可见
	private String classIcon;
	private String classPortrait;	// 班级描述图片
	private Date classLastModified;
	private String classTeacherName;
	private long classStudentCount;
	
	/**
	 * The counters are long and stored as given; none of them is computed from the lists below or
	 * limited to a range.
	 */
	private long studentCount;	// 报名人数
	private long lessonCount;	// 课程数量
	private long workCount;		// 作业
	private long myStudented;	// 我的学习
	private long myPayed;
	
	/**
	 * The same list is returned by its getter, so adding to it changes this lesson directly.
	 */
	private List<TrainLessonTextbook> textbooks;	// 教材
	private List<TrainLessonCopybook> copybooks;
	private List<TrainLessonVideo> videos;
	private List<TrainLessonDatum> datums;
	private List<TrainLessonMsg> msgs;
	
	/**
	 * Makes all five lists empty, so code building a lesson can append materials without a null
	 * check.
	 */
	public TrainClassLesson() {
		textbooks = new ArrayList<TrainLessonTextbook>();
		copybooks = new ArrayList<TrainLessonCopybook>();
		videos = new ArrayList<TrainLessonVideo>();
		datums = new ArrayList<TrainLessonDatum>();
		msgs = new ArrayList<TrainLessonMsg>();
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public int getClassId() {
		return classId;
	}
	public void setClassId(int classId) {
		this.classId = classId;
	}

	public int getLessonOrder() {
		return lessonOrder;
	}
	public void setLessonOrder(int lessonOrder) {
		this.lessonOrder = lessonOrder;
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
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getWorkFlag() {
		return workFlag;
	}

	public void setWorkFlag(int workFlag) {
		this.workFlag = workFlag;
	}

	public String getWorkDesc() {
		return workDesc;
	}

	public void setWorkDesc(String workDesc) {
		this.workDesc = workDesc;
	}

	public Date getWorkTime() {
		return workTime;
	}

	public void setWorkTime(Date workTime) {
		this.workTime = workTime;
	}

	public int getSyncFlag() {
		return syncFlag;
	}

	public void setSyncFlag(int syncFlag) {
		this.syncFlag = syncFlag;
	}

	public Date getSyncTime() {
		return syncTime;
	}

	public void setSyncTime(Date syncTime) {
		this.syncTime = syncTime;
	}

	public String getSyncDesc() {
		return syncDesc;
	}

	public void setSyncDesc(String syncDesc) {
		this.syncDesc = syncDesc;
	}

	public String getSyncTag() {
		return syncTag;
	}

	public void setSyncTag(String syncTag) {
		this.syncTag = syncTag;
	}

	public String getTimGroupId() {
		return timGroupId;
	}

	public void setTimGroupId(String timGroupId) {
		this.timGroupId = timGroupId;
	}

	public int getTimGroupState() {
		return timGroupState;
	}

	public void setTimGroupState(int timGroupState) {
		this.timGroupState = timGroupState;
	}

	public String getStateName() {
		return stateName;
	}
	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassDescription() {
		return classDescription;
	}

	public void setClassDescription(String classDescription) {
		this.classDescription = classDescription;
	}

	public int getClassTeacherId() {
		return classTeacherId;
	}

	public void setClassTeacherId(int classTeacherId) {
		this.classTeacherId = classTeacherId;
	}
	
	public int getClassNeedTop() {
		return classNeedTop;
	}

	public void setClassNeedTop(int classNeedTop) {
		this.classNeedTop = classNeedTop;
	}
	
	public int getClassNeedShow() {
		return classNeedShow;
	}

	public void setClassNeedShow(int classNeedShow) {
		this.classNeedShow = classNeedShow;
	}

	public String getClassIcon() {
		return classIcon;
	}

	public void setClassIcon(String classIcon) {
		this.classIcon = classIcon;
	}

	public String getClassPortrait() {
		return classPortrait;
	}

	public void setClassPortrait(String classPortrait) {
		this.classPortrait = classPortrait;
	}

	public Date getClassLastModified() {
		return classLastModified;
	}

	public void setClassLastModified(Date classLastModified) {
		this.classLastModified = classLastModified;
	}

	public String getClassTeacherName() {
		return classTeacherName;
	}

	public void setClassTeacherName(String classTeacherName) {
		this.classTeacherName = classTeacherName;
	}

	public long getClassStudentCount() {
		return classStudentCount;
	}

	public void setClassStudentCount(long classStudentCount) {
		this.classStudentCount = classStudentCount;
	}

	public long getStudentCount() {
		return studentCount;
	}

	public void setStudentCount(long studentCount) {
		this.studentCount = studentCount;
	}

	public long getLessonCount() {
		return lessonCount;
	}

	public void setLessonCount(long lessonCount) {
		this.lessonCount = lessonCount;
	}

	public long getWorkCount() {
		return workCount;
	}

	public void setWorkCount(long workCount) {
		this.workCount = workCount;
	}

	public long getMyStudented() {
		return myStudented;
	}

	public void setMyStudented(long myStudented) {
		this.myStudented = myStudented;
	}

	public long getMyPayed() {
		return myPayed;
	}

	public void setMyPayed(long myPayed) {
		this.myPayed = myPayed;
	}

	public List<TrainLessonTextbook> getTextbooks() {
		return textbooks;
	}

	/**
	 * Each list setter keeps the caller's reference, and null replaces the empty list.
	 */
	public void setTextbooks(List<TrainLessonTextbook> textbooks) {
		this.textbooks = textbooks;
	}

	public List<TrainLessonCopybook> getCopybooks() {
		return copybooks;
	}

	public void setCopybooks(List<TrainLessonCopybook> copybooks) {
		this.copybooks = copybooks;
	}

	public List<TrainLessonVideo> getVideos() {
		return videos;
	}

	public void setVideos(List<TrainLessonVideo> videos) {
		this.videos = videos;
	}

	public List<TrainLessonDatum> getDatums() {
		return datums;
	}

	public void setDatums(List<TrainLessonDatum> datums) {
		this.datums = datums;
	}

	public List<TrainLessonMsg> getMsgs() {
		return msgs;
	}

	public void setMsgs(List<TrainLessonMsg> msgs) {
		this.msgs = msgs;
	}

}
