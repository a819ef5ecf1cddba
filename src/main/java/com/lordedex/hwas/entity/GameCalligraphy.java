/*
 * Holds one entry as a flat Serializable object. It carries typeId, school, teacher and a person's
 * name, sex, age and phone. The location is given as province, city and district id/name pairs
 * plus a free address, followed by a title, a description, nine separate url fields and
 * lastModified. It declares no constructor, so the default no-argument one applies. Each field is
 * set on its own, with no check of age, phone format or location consistency.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;

public class GameCalligraphy implements Serializable {
	private int id;
	private int typeId;
	private String school;
	private String teacher;
	private String name;
	private String sex;
	/**
	 * A plain int with no range check. Unset, it reads as 0, which cannot be told apart from an
	 * age set to 0.
	 */
	private int age;
	/**
	 * Kept as a String, so leading zeros and signs such as '+' stay exactly as they were set.
	 */
	private String phone;
	/**
	 * Location is held as three id/name pairs. Setting provinceId neither updates provinceName nor
	 * clears the city and district fields, so a caller changing one level must set the related
	 * fields too.
	 */
	private int provinceId;
	private String provinceName;
	private int cityId;
	private String cityName;
	private int districtId;
	private String districtName;
	/**
	 * Free text kept apart from the province, city and district pairs above; nothing builds it
	 * from them.
	 */
	private String address;
	private String title;
	private String description;
	/**
	 * First of nine fixed url fields rather than a list. Code that handles all of them must call
	 * getUrl1 through getUrl9 in turn, and any slot left unset stays null.
	 */
	private String url1;
	private String url2;
	private String url3;
	private String url4;
	private String url5;
	private String url6;
	private String url7;
	private String url8;
	private String url9;
	private Date lastModified;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl1() {
		return url1;
	}

	public void setUrl1(String url1) {
		this.url1 = url1;
	}

	public String getUrl2() {
		return url2;
	}

	public void setUrl2(String url2) {
		this.url2 = url2;
	}

	public String getUrl3() {
		return url3;
	}

	public void setUrl3(String url3) {
		this.url3 = url3;
	}

	public String getUrl4() {
		return url4;
	}

	public void setUrl4(String url4) {
		this.url4 = url4;
	}

	public String getUrl5() {
		return url5;
	}

	public void setUrl5(String url5) {
		this.url5 = url5;
	}

	public String getUrl6() {
		return url6;
	}

	public void setUrl6(String url6) {
		this.url6 = url6;
	}

	public String getUrl7() {
		return url7;
	}

	public void setUrl7(String url7) {
		this.url7 = url7;
	}

	public String getUrl8() {
		return url8;
	}

	public void setUrl8(String url8) {
		this.url8 = url8;
	}

	public String getUrl9() {
		return url9;
	}

	public void setUrl9(String url9) {
		this.url9 = url9;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
}
