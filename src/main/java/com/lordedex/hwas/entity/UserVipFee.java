/*
 * Records one user's VIP fee order as a serializable record. It holds the VIP plan terms (type,
 * validity dates, price, duration, discount), the order (number, value, time, state) and the
 * payment details (mode, value, transaction, company, bill). Text names sit next to several of the
 * ids, and a separate client-type and module pair is kept apart from the first one. Apart from the
 * constructor, every member is a plain getter or setter with no checks or conversions.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class UserVipFee implements Serializable {
	private int id;
	private int userId;
	private int clientTypeId;
	private int moduleId;
	private int vipId;
	private int vipTypeId;
	/**
	 * The begin and end dates are independent fields, and nothing here checks that the end comes
	 * after the begin.
	 */
	private Date vipBeginDate;
	private Date vipEndDate;
	/**
	 * The price is an int, while orderValue and payValue are BigDecimal. This class neither
	 * converts between them nor compares them.
	 */
	private int vipPrice;
	private int vipDuration;
	/**
	 * The discount stays null until set, and no arithmetic here applies it to vipPrice or
	 * orderValue.
	 */
	private BigDecimal vipDiscount;
	private String orderNo;
	private BigDecimal orderValue;
	private Date orderTime;
	/**
	 * stateId and payModeId are numeric codes. Their text forms live in stateName and payModeName,
	 * and the two stay in step only if callers set both.
	 */
	private int stateId;
	private int payModeId;
	private BigDecimal payValue;
	private String payTransactionId;
	private Date payTransactionTime;
	private int payCompanyId;
	private String payCompanyName;
	private String payBillNo;
	private String description;
	
	/**
	 * These names repeat, as text, what the ids above refer to. Setting an id leaves its name
	 * unchanged, and setting a name leaves its id unchanged.
	 */
	private String userName;
	private String clientTypeName;
	private String moduleName;
	private String vipTypeName;
	private String stateName;
	private String payModeName;
	
	/**
	 * A second client-type id and name pair, separate from clientTypeId and clientTypeName. The
	 * two pairs may hold different values, and no setter copies one into the other.
	 */
	private int vipClientTypeId;
	private String vipClientTypeName;
	
	/**
	 * Likewise a module pair separate from moduleId and moduleName, with no link kept between
	 * them.
	 */
	private int vipModuleId;
	private String vipModuleName;
	
	/**
	 * Java already starts int fields at 0, so these four assignments match the defaults. Every
	 * other field starts at 0 or null.
	 */
	public UserVipFee() {
		super();
		this.clientTypeId=0;
		this.moduleId=0;
		this.vipClientTypeId=0;
		this.vipModuleId=0;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getClientTypeId() {
		return clientTypeId;
	}

	public void setClientTypeId(int clientTypeId) {
		this.clientTypeId = clientTypeId;
	}

	public int getModuleId() {
		return moduleId;
	}

	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}

	public int getVipId() {
		return vipId;
	}

	public void setVipId(int vipId) {
		this.vipId = vipId;
	}

	public int getVipTypeId() {
		return vipTypeId;
	}

	public void setVipTypeId(int vipTypeId) {
		this.vipTypeId = vipTypeId;
	}

	public Date getVipBeginDate() {
		return vipBeginDate;
	}

	/**
	 * Stores the passed Date reference, not a copy, so mutating that Date later changes this
	 * record's begin date.
	 */
	public void setVipBeginDate(Date vipBeginDate) {
		this.vipBeginDate = vipBeginDate;
	}

	public Date getVipEndDate() {
		return vipEndDate;
	}

	public void setVipEndDate(Date vipEndDate) {
		this.vipEndDate = vipEndDate;
	}

	public int getVipPrice() {
		return vipPrice;
	}

	public void setVipPrice(int vipPrice) {
		this.vipPrice = vipPrice;
	}

	public int getVipDuration() {
		return vipDuration;
	}

	public void setVipDuration(int vipDuration) {
		this.vipDuration = vipDuration;
	}

	public BigDecimal getVipDiscount() {
		return vipDiscount;
	}

	public void setVipDiscount(BigDecimal vipDiscount) {
		this.vipDiscount = vipDiscount;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public BigDecimal getOrderValue() {
		return orderValue;
	}

	public void setOrderValue(BigDecimal orderValue) {
		this.orderValue = orderValue;
	}

	public Date getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(Date orderTime) {
		this.orderTime = orderTime;
	}

	public int getStateId() {
		return stateId;
	}

	public void setStateId(int stateId) {
		this.stateId = stateId;
	}

	public int getPayModeId() {
		return payModeId;
	}

	public void setPayModeId(int payModeId) {
		this.payModeId = payModeId;
	}

	public BigDecimal getPayValue() {
		return payValue;
	}

	/**
	 * Set independently of orderValue, so nothing here requires the paid amount to equal the
	 * ordered amount.
	 */
	public void setPayValue(BigDecimal payValue) {
		this.payValue = payValue;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getClientTypeName() {
		return clientTypeName;
	}

	public void setClientTypeName(String clientTypeName) {
		this.clientTypeName = clientTypeName;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getVipTypeName() {
		return vipTypeName;
	}

	public void setVipTypeName(String vipTypeName) {
		this.vipTypeName = vipTypeName;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public String getPayModeName() {
		return payModeName;
	}

	public void setPayModeName(String payModeName) {
		this.payModeName = payModeName;
	}

	public int getVipClientTypeId() {
		return vipClientTypeId;
	}

	public void setVipClientTypeId(int vipClientTypeId) {
		this.vipClientTypeId = vipClientTypeId;
	}

	public String getVipClientTypeName() {
		return vipClientTypeName;
	}

	public void setVipClientTypeName(String vipClientTypeName) {
		this.vipClientTypeName = vipClientTypeName;
	}

	public int getVipModuleId() {
		return vipModuleId;
	}

	public void setVipModuleId(int vipModuleId) {
		this.vipModuleId = vipModuleId;
	}

	public String getVipModuleName() {
		return vipModuleName;
	}

	public void setVipModuleName(String vipModuleName) {
		this.vipModuleName = vipModuleName;
	}
}
