/*
 * Carries, in one flat serializable object, organisation, plan, topic, classroom, user,
 * registration, sign-in, subject, exam, sign-out and scoring values, kept side by side as prefixed
 * fields. No method computes or checks anything: each getter returns its field and each setter
 * overwrites it. Consistency between related fields, such as an id and its name or a score and its
 * pass flag, therefore depends wholly on whoever fills the object. Unset int fields read as 0 and
 * unset object fields as null.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * All its field types (int, String, Date, BigDecimal) are serializable, so an instance can be
 * written out whole.
 */
public class ExamResult implements Serializable {
    /**
     * Record id; as an int it defaults to 0, which cannot be told apart from a stored 0.
     */
    private int id;
    /**
     * Organisation id and name are separate fields; setting one never updates the other.
     */
    private int orgId;
    private String orgName;

    /**
     * Plan fields start here; the mode and pattern ids and names are independent pairs with no
     * lookup between them.
     */
    private int planId;
    private String planName;
    private String planDescription;
    private int planModeId;
    private String planModeName;
    private int planPatternId;
    private String planPatternName;
    /**
     * Stored as given; nothing here derives it from the topic scores or compares it with them.
     */
    private int planPassRatio;
    private int planScoreCnt;
    /**
     * Begin and end times are independent; no check keeps begin before end.
     */
    private Date planBeginTime;
    private Date planEndTime;
    private int topicId;
    /**
     * Topic total and pass scores are plain ints; the class does not compare score with them or
     * set passed from them.
     */
    private int topicTotalScore;
    private int topicPassScore;
    private int classroomId;
    private String classroomName;
    private String classroomIcon;
    private Date classroomLastModified;
    /**
     * User-prefixed fields run from here to userLastModified; face, card id and job number are
     * stored as plain strings without format checks.
     */
    private int userId;
    private int loginMode;
    private String loginName;
    private String userName;
    private String userSex;
    private String userJobNo;
    private String userCardId;
    private String userFace;
    private Date userLastModified;
    /**
     * stateName, the paired text field, is declared right after this, but its accessors sit near
     * the end of the class.
     */
    private int stateId;
    private String stateName;
    private Date registerTime;

    /**
     * Sign-in fields follow the same id-plus-name pattern as the state; setting signinStateId
     * leaves signinStateName untouched.
     */
    private int signinStateId;
    private String signinStateName;
    private Date signinTime;
    private String signinFace;
    /**
     * BigDecimal is immutable, so the stored confidence cannot change through the caller's
     * reference; it is null when unset.
     */
    private BigDecimal faceConfidence;
    /**
     * Plain int with no range check; 0 when unset.
     */
    private int cameraNo;

    /**
     * Held next to subjectId but not used to bound anything in this class.
     */
    private int subjectMaxCnt;
    private int subjectId;
    private int subjectTypeId;
    private String subjectTypeName;
    private String subjectTitle;
    private String subjectDescription;
    private String subjectSrcImage;
    private Date subjectLastModified;

    /**
     * Exam time and teacher fields; the teacher id and name are set separately.
     */
    private Date examTime;
    private int examTeacherId;
    private String examTeacherName;

    /**
     * Sign-out fields mirror the sign-in group: state id, state name and time.
     */
    private int signoutStateId;
    private String signoutStateName;
    private Date signoutTime;

    /**
     * scoreCnt and scoreTotal are separate counters; the class computes no average and does not
     * fill score from them.
     */
    private int scoreCnt;
    private int scoreTotal;
    private Date scoreTime;
    private int scoreTeacherId;
    private String scoreTeacherName;
    /**
     * Held as BigDecimal while scoreTotal is an int; the two are not kept in step here.
     */
    private BigDecimal score;
    /**
     * An int flag rather than a boolean, so any int value is accepted and 0 is the default.
     */
    private int passed;
    private String description;
    private Date lastModified;

    /**
     * recordCount and recordDuration are plain ints with no unit or range enforced here.
     */
    private int recordCount;

    private int recordDuration;

    /**
     * Declared last, with its accessors at the end of the class; defaults to 0.
     */
    private int planExamFlag;

    /**
     * Explicit no-arg constructor that sets nothing, leaving ints at 0 and object fields at null.
     */
    public ExamResult() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getPlanDescription() {
        return planDescription;
    }

    public void setPlanDescription(String planDescription) {
        this.planDescription = planDescription;
    }

    public int getPlanModeId() {
        return planModeId;
    }

    public void setPlanModeId(int planModeId) {
        this.planModeId = planModeId;
    }

    public String getPlanModeName() {
        return planModeName;
    }

    public void setPlanModeName(String planModeName) {
        this.planModeName = planModeName;
    }

    public int getPlanPatternId() {
        return planPatternId;
    }

    public void setPlanPatternId(int planPatternId) {
        this.planPatternId = planPatternId;
    }

    public String getPlanPatternName() {
        return planPatternName;
    }

    public void setPlanPatternName(String planPatternName) {
        this.planPatternName = planPatternName;
    }

    public int getPlanPassRatio() {
        return planPassRatio;
    }

    public void setPlanPassRatio(int planPassRatio) {
        this.planPassRatio = planPassRatio;
    }

    public int getPlanScoreCnt() {
        return planScoreCnt;
    }

    public void setPlanScoreCnt(int planScoreCnt) {
        this.planScoreCnt = planScoreCnt;
    }

    public Date getPlanBeginTime() {
        return planBeginTime;
    }

    /**
     * Stores the caller's Date object itself. Date is mutable, so later changes to that object
     * show through getPlanBeginTime, and the same holds for each Date setter.
     */
    public void setPlanBeginTime(Date planBeginTime) {
        this.planBeginTime = planBeginTime;
    }

    public Date getPlanEndTime() {
        return planEndTime;
    }

    public void setPlanEndTime(Date planEndTime) {
        this.planEndTime = planEndTime;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getTopicTotalScore() {
        return topicTotalScore;
    }

    public void setTopicTotalScore(int topicTotalScore) {
        this.topicTotalScore = topicTotalScore;
    }

    public int getTopicPassScore() {
        return topicPassScore;
    }

    public void setTopicPassScore(int topicPassScore) {
        this.topicPassScore = topicPassScore;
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

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getLoginMode() {
        return loginMode;
    }

    /**
     * Accepts any int; this class does not restrict which login modes exist.
     */
    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getUserJobNo() {
        return userJobNo;
    }

    public void setUserJobNo(String userJobNo) {
        this.userJobNo = userJobNo;
    }

    public String getUserCardId() {
        return userCardId;
    }

    /**
     * Card id is a String, so leading zeros or letters are kept exactly as given.
     */
    public void setUserCardId(String userCardId) {
        this.userCardId = userCardId;
    }

    public String getUserFace() {
        return userFace;
    }

    public void setUserFace(String userFace) {
        this.userFace = userFace;
    }

    public Date getUserLastModified() {
        return userLastModified;
    }

    public void setUserLastModified(Date userLastModified) {
        this.userLastModified = userLastModified;
    }

    public int getStateId() {
        return stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public Date getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(Date registerTime) {
        this.registerTime = registerTime;
    }

    public int getSigninStateId() {
        return signinStateId;
    }

    public void setSigninStateId(int signinStateId) {
        this.signinStateId = signinStateId;
    }

    public String getSigninStateName() {
        return signinStateName;
    }

    public void setSigninStateName(String signinStateName) {
        this.signinStateName = signinStateName;
    }

    public Date getSigninTime() {
        return signinTime;
    }

    public void setSigninTime(Date signinTime) {
        this.signinTime = signinTime;
    }

    public String getSigninFace() {
        return signinFace;
    }

    public void setSigninFace(String signinFace) {
        this.signinFace = signinFace;
    }

    /**
     * Returns the stored BigDecimal or null, so callers doing arithmetic need a null check.
     */
    public BigDecimal getFaceConfidence() {
        return faceConfidence;
    }

    public void setFaceConfidence(BigDecimal faceConfidence) {
        this.faceConfidence = faceConfidence;
    }

    public int getCameraNo() {
        return cameraNo;
    }

    public void setCameraNo(int cameraNo) {
        this.cameraNo = cameraNo;
    }

    public int getSubjectMaxCnt() {
        return subjectMaxCnt;
    }

    public void setSubjectMaxCnt(int subjectMaxCnt) {
        this.subjectMaxCnt = subjectMaxCnt;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getSubjectTypeId() {
        return subjectTypeId;
    }

    public void setSubjectTypeId(int subjectTypeId) {
        this.subjectTypeId = subjectTypeId;
    }

    public String getSubjectTypeName() {
        return subjectTypeName;
    }

    public void setSubjectTypeName(String subjectTypeName) {
        this.subjectTypeName = subjectTypeName;
    }

    public String getSubjectTitle() {
        return subjectTitle;
    }

    public void setSubjectTitle(String subjectTitle) {
        this.subjectTitle = subjectTitle;
    }

    public String getSubjectDescription() {
        return subjectDescription;
    }

    public void setSubjectDescription(String subjectDescription) {
        this.subjectDescription = subjectDescription;
    }

    public String getSubjectSrcImage() {
        return subjectSrcImage;
    }

    public void setSubjectSrcImage(String subjectSrcImage) {
        this.subjectSrcImage = subjectSrcImage;
    }

    public Date getSubjectLastModified() {
        return subjectLastModified;
    }

    public void setSubjectLastModified(Date subjectLastModified) {
        this.subjectLastModified = subjectLastModified;
    }

    public Date getExamTime() {
        return examTime;
    }

    public void setExamTime(Date examTime) {
        this.examTime = examTime;
    }

    public int getExamTeacherId() {
        return examTeacherId;
    }

    public void setExamTeacherId(int examTeacherId) {
        this.examTeacherId = examTeacherId;
    }

    public String getExamTeacherName() {
        return examTeacherName;
    }

    public void setExamTeacherName(String examTeacherName) {
        this.examTeacherName = examTeacherName;
    }

    public int getSignoutStateId() {
        return signoutStateId;
    }

    public void setSignoutStateId(int signoutStateId) {
        this.signoutStateId = signoutStateId;
    }

    public String getSignoutStateName() {
        return signoutStateName;
    }

    public void setSignoutStateName(String signoutStateName) {
        this.signoutStateName = signoutStateName;
    }

    public Date getSignoutTime() {
        return signoutTime;
    }

    public void setSignoutTime(Date signoutTime) {
        this.signoutTime = signoutTime;
    }

    public int getScoreCnt() {
        return scoreCnt;
    }

    /**
     * Overwrites the count without touching scoreTotal or score.
     */
    public void setScoreCnt(int scoreCnt) {
        this.scoreCnt = scoreCnt;
    }

    public int getScoreTotal() {
        return scoreTotal;
    }

    public void setScoreTotal(int scoreTotal) {
        this.scoreTotal = scoreTotal;
    }

    public Date getScoreTime() {
        return scoreTime;
    }

    public void setScoreTime(Date scoreTime) {
        this.scoreTime = scoreTime;
    }

    public int getScoreTeacherId() {
        return scoreTeacherId;
    }

    public void setScoreTeacherId(int scoreTeacherId) {
        this.scoreTeacherId = scoreTeacherId;
    }

    public String getScoreTeacherName() {
        return scoreTeacherName;
    }

    public void setScoreTeacherName(String scoreTeacherName) {
        this.scoreTeacherName = scoreTeacherName;
    }

    /**
     * May be null if setScore was never called, unlike the int score fields, which read 0.
     */
    public BigDecimal getScore() {
        return score;
    }

    public void setScore(BigDecimal score) {
        this.score = score;
    }

    public int getPassed() {
        return passed;
    }

    /**
     * Accepts any int; nothing ties it to score, topicPassScore or planPassRatio.
     */
    public void setPassed(int passed) {
        this.passed = passed;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Accessor for stateName, placed apart from getStateId but otherwise the same plain read.
     */
    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    /**
     * Returns recordDuration as stored; the class attaches no unit to it.
     */
    public int getRecordDuration() {
        return recordDuration;
    }

    public void setRecordDuration(int recordDuration) {
        this.recordDuration = recordDuration;
    }

    public int getPlanExamFlag() {
        return planExamFlag;
    }

    public void setPlanExamFlag(int planExamFlag) {
        this.planExamFlag = planExamFlag;
    }
}
