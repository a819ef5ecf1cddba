/*
 * Records one user's enrolment in a training class and lesson. It follows the enrolment from
 * application through payment, refund, expiry and archiving, with the id of the confirming user at
 * each step. It also holds two separate sets of sync and group-member fields, plus display names
 * filled in for the user and the confirming users. The constructor sets the payment-mode,
 * payment-status and company ids to 0. Because that matches Java's default, every numeric field of
 * a new object starts at 0 and every reference field at null.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Getters and setters only. No state change here moves stateId, payBacked or syncFlag along, so
 * callers must update related fields together.
 */
public class TrainClassStudent implements Serializable {
	private int id;
	private int classId;	// 班级ID
	private int lessonId;	// 课时ID
	private int userId;		// 学生ID
	/**
	 * A plain counter stored as given; no method here increments it.
	 */
	private int requestCorrectCount;	// 批改次数
	/**
	 * The default 0 is none of the listed states, so an unset record reads as having no enrolment
	 * state.
	 */
	private int stateId;	// 状态：1-报名申请，2-报名缴费，3-学习中，4-学习结束，
	private String joinNo;	// 入学编号：日志ID，入学编号
	/**
	 * Both amounts are stored independently and never compared here. A joinFee of 100.00 with a
	 * payFee of 80.00 is kept exactly as given.
	 */
	private BigDecimal joinFee;// 入学应缴费用
	private Date joinDate;	// 入学申请日期：申请或导入数据的时间
	private BigDecimal payFee;	// 缴费金额
	private Date payDate;	// 缴费日期
	private int payUserId;	// 缴费确认人ID
	
	/**
	 * Left at 0 by the constructor, which is outside the codes 1 to 4, so an unpaid record has no
	 * payment mode.
	 */
	private int payModeId;		// 缴费方式Id：1=POS机支付（银联），2-转账，3-微信支付，4-支付宝支付
	/**
	 * Starts at 0, which by the codes above means unpaid. A refund would set 9 here while the
	 * withdraw* and payBack* fields record its amount and details.
	 */
	private int payBacked;		// 交易付款状态：0@未支付，1@已支付，9@已退款
	private String payTransactionId;	// 支付交易流水号
	private Date payTransactionTime;	// 支付交易时间
	/**
	 * 0 until set, so a record with no paying company carries 0 rather than a real company id.
	 */
	private int payCompanyId;		// 缴费企业Id
	private String payCompanyName;	// 缴费企业
	
	private String payBillNo;	// 缴费单号
	private String payBackTransactionId;	// 退款交易流水号
	private Date payBackTransactionTime;	// 退款交易时间
	private String payBackTransactionDesc;	// 退款交易描述
	/**
	 * A string key for matching a refund record; it is stored as given, with no format checked
	 * here.
	 */
	private String payBackNo;		// 退款编号：退款校验用，标识退款记录

	/**
	 * Refund amount kept apart from payFee. Nothing caps it at payFee, so a partial refund such as
	 * 30.00 against 80.00 is simply stored.
	 */
	private BigDecimal withdrawFee;// 退款金额
	private Date withdrawDate;	// 退款日期
	private int withdrawUserId;	// 退款确认人ID
	/**
	 * expireDate and archiveDate each pair with the id of the user who confirmed the step; both
	 * stay null or 0 until that step happens.
	 */
	private Date expireDate;	// 结束报名日期：过期，
	private int expireUserId;	// 结束报名确认人ID
	private Date archiveDate;	// 归档日期
	private int archiveUserId;	// 归档确认人ID
	/**
	 * Stored as given and used only as a grouping value on the record.
	 */
	private int orgId;			// 组织机构ID：入学人员可以区分开。
	
	private String syncTag;		// 同步验证标识：老师登入成功后获取腾讯视频工具的标识，再同步给Admin<edufront>。
	/**
	 * The default 0 means normal, so a new record does not ask for a sync; set 1 to mark it for
	 * addition, 2 for a class transfer or 3 for withdrawal.
	 */
	private int syncFlag;		// 课时同步-直播：1-新增，2-转班，3-撤班 ，0-正常；9-脏数据
	private Date syncTime;		// 同步时间
	private String syncDesc;	// 同步描述
	private String timGroupId;	// 课程群ID
	private String timUserId;	// 课程群用户ID
	/**
	 * The default 0 means not present in the group, whatever timGroupId and timUserId hold.
	 */
	private int timUserState;	// 群用户状态：0-不存在，1-已存在
	
	/**
	 * The *2 fields form a second, independent set of sync and group-member values. Nothing copies
	 * between the two sets, so each must be updated on its own.
	 */
	private String syncDesc2;
	private int syncFlag2;
	private Date syncTime2;
	private String syncTag2;
	private String timGroupId2;
	private String timUserId2;
	private int timUserState2;
	
	/**
	 * An int whose values carry no meaning in this class; it defaults to 0.
	 */
	private int canUse;
	
	/**
	 * The name fields below are display values loaded alongside the ids; changing an id does not
	 * refresh its name.
	 */
	private String stateName;
	private String userName;
	private String loginName;
	private String payUserName;
	private String expireUserName;
	private String archiveUserName;
	private String withdrawUserName;
	/**
	 * A copy of a lesson's order for display; it is not checked against lessonId.
	 */
	private int lessonOrder;
	private String mcPassword;
	
	/**
	 * Setting these three to 0 makes unpaid, no mode and no company the explicit starting state.
	 */
	public TrainClassStudent() {
		this.payModeId = 0;
		this.payBacked = 0;
		this.payCompanyId = 0;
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
	
	public int getLessonId() {
		return lessonId;
	}

	public void setLessonId(int lessonId) {
		this.lessonId = lessonId;
	}

	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public int getRequestCorrectCount() {
		return requestCorrectCount;
	}

	public void setRequestCorrectCount(int requestCorrectCount) {
		this.requestCorrectCount = requestCorrectCount;
	}

	public int getStateId() {
		return stateId;
	}
	public void setStateId(int stateId) {
		this.stateId = stateId;
	}

	public String getJoinNo() {
		return joinNo;
	}
	public void setJoinNo(String joinNo) {
		this.joinNo = joinNo;
	}

	public BigDecimal getJoinFee() {
		return joinFee;
	}

	public void setJoinFee(BigDecimal joinFee) {
		this.joinFee = joinFee;
	}

	public Date getJoinDate() {
		return joinDate;
	}
	public void setJoinDate(Date joinDate) {
		this.joinDate = joinDate;
	}

	public BigDecimal getPayFee() {
		return payFee;
	}
	public void setPayFee(BigDecimal payFee) {
		this.payFee = payFee;
	}

	public Date getPayDate() {
		return payDate;
	}
	public void setPayDate(Date payDate) {
		this.payDate = payDate;
	}

	public int getPayUserId() {
		return payUserId;
	}
	public void setPayUserId(int payUserId) {
		this.payUserId = payUserId;
	}
	
	public int getPayModeId() {
		return payModeId;
	}

	public void setPayModeId(int payModeId) {
		this.payModeId = payModeId;
	}

	public int getPayBacked() {
		return payBacked;
	}

	public void setPayBacked(int payBacked) {
		this.payBacked = payBacked;
	}

	public String getPayTransactionId() {
		return payTransactionId;
	}

	public void setPayTransactionId(String payTransactionId) {
		this.payTransactionId = payTransactionId;
	}

	public Date getPayTransactionTime() {
		return payTransactionTime;
	}

	public void setPayTransactionTime(Date payTransactionTime) {
		this.payTransactionTime = payTransactionTime;
	}

	public int getPayCompanyId() {
		return payCompanyId;
	}

	public void setPayCompanyId(int payCompanyId) {
		this.payCompanyId = payCompanyId;
	}

	public String getPayCompanyName() {
		return payCompanyName;
	}

	public void setPayCompanyName(String payCompanyName) {
		this.payCompanyName = payCompanyName;
	}

	public String getPayBillNo() {
		return payBillNo;
	}

	public void setPayBillNo(String payBillNo) {
		this.payBillNo = payBillNo;
	}

	public String getPayBackTransactionId() {
		return payBackTransactionId;
	}

	public void setPayBackTransactionId(String payBackTransactionId) {
		this.payBackTransactionId = payBackTransactionId;
	}

	public Date getPayBackTransactionTime() {
		return payBackTransactionTime;
	}

	public void setPayBackTransactionTime(Date payBackTransactionTime) {
		this.payBackTransactionTime = payBackTransactionTime;
	}

	public String getPayBackTransactionDesc() {
		return payBackTransactionDesc;
	}

	public void setPayBackTransactionDesc(String payBackTransactionDesc) {
		this.payBackTransactionDesc = payBackTransactionDesc;
	}

	public String getPayBackNo() {
		return payBackNo;
	}

	public void setPayBackNo(String payBackNo) {
		this.payBackNo = payBackNo;
	}

	public BigDecimal getWithdrawFee() {
		return withdrawFee;
	}
	public void setWithdrawFee(BigDecimal withdrawFee) {
		this.withdrawFee = withdrawFee;
	}

	public Date getWithdrawDate() {
		return withdrawDate;
	}
	public void setWithdrawDate(Date withdrawDate) {
		this.withdrawDate = withdrawDate;
	}

	public int getWithdrawUserId() {
		return withdrawUserId;
	}
	public void setWithdrawUserId(int withdrawUserId) {
		this.withdrawUserId = withdrawUserId;
	}
	
	public Date getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(Date expireDate) {
		this.expireDate = expireDate;
	}

	public int getExpireUserId() {
		return expireUserId;
	}

	public void setExpireUserId(int expireUserId) {
		this.expireUserId = expireUserId;
	}

	public Date getArchiveDate() {
		return archiveDate;
	}
	public void setArchiveDate(Date archiveDate) {
		this.archiveDate = archiveDate;
	}

	public int getArchiveUserId() {
		return archiveUserId;
	}
	public void setArchiveUserId(int archiveUserId) {
		this.archiveUserId = archiveUserId;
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

	public String getTimUserId() {
		return timUserId;
	}

	public void setTimUserId(String timUserId) {
		this.timUserId = timUserId;
	}

	public int getTimUserState() {
		return timUserState;
	}

	public void setTimUserState(int timUserState) {
		this.timUserState = timUserState;
	}

	public int getSyncFlag2() {
		return syncFlag2;
	}

	public void setSyncFlag2(int syncFlag2) {
		this.syncFlag2 = syncFlag2;
	}

	public Date getSyncTime2() {
		return syncTime2;
	}

	public void setSyncTime2(Date syncTime2) {
		this.syncTime2 = syncTime2;
	}

	public String getSyncDesc2() {
		return syncDesc2;
	}

	public void setSyncDesc2(String syncDesc2) {
		this.syncDesc2 = syncDesc2;
	}

	public String getSyncTag2() {
		return syncTag2;
	}

	public void setSyncTag2(String syncTag2) {
		this.syncTag2 = syncTag2;
	}

	public String getTimGroupId2() {
		return timGroupId2;
	}

	public void setTimGroupId2(String timGroupId2) {
		this.timGroupId2 = timGroupId2;
	}

	public String getTimUserId2() {
		return timUserId2;
	}

	public void setTimUserId2(String timUserId2) {
		this.timUserId2 = timUserId2;
	}

	public int getTimUserState2() {
		return timUserState2;
	}

	public void setTimUserState2(int timUserState2) {
		this.timUserState2 = timUserState2;
	}

	public int getCanUse() {
		return canUse;
	}

	public void setCanUse(int canUse) {
		this.canUse = canUse;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getStateName() {
		return stateName;
	}
	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public String getPayUserName() {
		return payUserName;
	}

	public void setPayUserName(String payUserName) {
		this.payUserName = payUserName;
	}

	public String getWithdrawUserName() {
		return withdrawUserName;
	}

	public void setWithdrawUserName(String withdrawUserName) {
		this.withdrawUserName = withdrawUserName;
	}

	public String getExpireUserName() {
		return expireUserName;
	}

	public void setExpireUserName(String expireUserName) {
		this.expireUserName = expireUserName;
	}

	public String getArchiveUserName() {
		return archiveUserName;
	}

	public void setArchiveUserName(String archiveUserName) {
		this.archiveUserName = archiveUserName;
	}

	public int getLessonOrder() {
		return lessonOrder;
	}

	public void setLessonOrder(int lessonOrder) {
		this.lessonOrder = lessonOrder;
	}

	public int getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public String getMcPassword() {
		return mcPassword;
	}
	public void setMcPassword(String mcPassword) {
		this.mcPassword = mcPassword;
	}
}
