/*
 * Holds one stored address for a user. It carries the owner's id and name, an address type, and
 * province, city and district each as an id with a name, followed by a free-text address, a
 * postcode, longitude and latitude, a phone number, a receiver name and a defaultFlag.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;

public class UserAddress implements Serializable {
	private int id;
	private int userId;
	private String userName;
	private int typeId;
	private String typeName;
	/**
	 * Each region level keeps its id and name in separate fields, and each setter changes only one
	 * of them, so an id and its name can disagree if only one is updated.
	 */
	private int provinceId;
	private String provinceName;
	private int cityId;
	private String cityName;
	private int districtId;
	private String districtName;
	private String address;
	/**
	 * postcode and phone are Strings, so they keep leading zeros that an int would drop: "010"
	 * stays "010".
	 */
	private String postcode;
	/**
	 * longitude and latitude are doubles with no range check that default to 0.0, so an unset
	 * point reads as 0.0, 0.0.
	 */
	private double longitude;
	private double latitude;
	private String phone;
	private String receiverName;
	/**
	 * An int, not a boolean; this class gives its values no meaning and does not stop several
	 * addresses of one user from carrying the same flag.
	 */
	private int defaultFlag;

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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public int getDefaultFlag() {
		return defaultFlag;
	}

	public void setDefaultFlag(int defaultFlag) {
		this.defaultFlag = defaultFlag;
	}
}
