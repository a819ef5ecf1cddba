/*
 * Flattens a user's profile for one view: identity and login fields, sex, job number, card id,
 * face and icon strings with a last-modified Date, a level id, a province, city and district each
 * as id plus name, three long counts, a BigDecimal card balance and a list of UserMsgType entries.
 * Every field is a plain value with a matching getter and setter; only msgTypes gets a starting
 * value, an empty ArrayList made in the constructor. The id and name of each region level are set
 * separately, so nothing here ties a cityId to its cityName or a city to its province.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PageInfoUser implements Serializable {
	private int userId;
	/**
	 * An int with no fixed set of values in this class; it reads 0 until set.
	 */
	private int loginMode;
	private String userName;
	private String userNickName;
	private String userLoginName;
	private String userSex;
	private String userJobNo;
	/**
	 * Stored as a String, so leading zeros or letters are kept exactly as given.
	 */
	private String userCardId;
	private String userFace;
	private String userIcon;
	/**
	 * A mutable Date held by reference; changing the passed object after setUserLastModified also
	 * changes what the getter returns.
	 */
	private Date userLastModified;
	private int userLevelId;
	private int provinceId;
	private String provinceName;
	private int cityId;
	private String cityName;
	private int districtId;
	private String districtName;
	/**
	 * These counts are long, so they do not overflow at the int limit of 2147483647.
	 */
	private long myFollowCount;
	private long myFollowedCount;
	private long myClassCount;
	/**
	 * Null until set, unlike the counts, which default to 0, so code that adds to it must handle
	 * null first.
	 */
	private BigDecimal myCardBalance;
	private List<UserMsgType> msgTypes;

	public PageInfoUser() {
		// Created here so the getter returns an empty list, not null, on a new instance.
		msgTypes = new ArrayList<UserMsgType>();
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

	public void setLoginMode(int loginMode) {
		this.loginMode = loginMode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getUserLoginName() {
		return userLoginName;
	}

	public void setUserLoginName(String userLoginName) {
		this.userLoginName = userLoginName;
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

	public void setUserCardId(String userCardId) {
		this.userCardId = userCardId;
	}

	public String getUserFace() {
		return userFace;
	}

	public void setUserFace(String userFace) {
		this.userFace = userFace;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public Date getUserLastModified() {
		return userLastModified;
	}

	public void setUserLastModified(Date userLastModified) {
		this.userLastModified = userLastModified;
	}

	public int getUserLevelId() {
		return userLevelId;
	}

	public void setUserLevelId(int userLevelId) {
		this.userLevelId = userLevelId;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getDistrictId() {
		return districtId;
	}

	public void setDistrictId(int districtId) {
		this.districtId = districtId;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public long getMyFollowCount() {
		return myFollowCount;
	}

	public void setMyFollowCount(long myFollowCount) {
		this.myFollowCount = myFollowCount;
	}

	public long getMyFollowedCount() {
		return myFollowedCount;
	}

	public void setMyFollowedCount(long myFollowedCount) {
		this.myFollowedCount = myFollowedCount;
	}

	public long getMyClassCount() {
		return myClassCount;
	}

	public void setMyClassCount(long myClassCount) {
		this.myClassCount = myClassCount;
	}

	public BigDecimal getMyCardBalance() {
		return myCardBalance;
	}

	public void setMyCardBalance(BigDecimal myCardBalance) {
		this.myCardBalance = myCardBalance;
	}

	public List<UserMsgType> getMsgTypes() {
		return msgTypes;
	}

	public void setMsgTypes(List<UserMsgType> msgTypes) {
		this.msgTypes = msgTypes;
	}
}
