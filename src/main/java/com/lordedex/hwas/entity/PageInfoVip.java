/*
 * Holds a userName with three lists: modules, UserVipType entries and pay modes. The constructor
 * creates all three as empty ArrayLists while userName stays null, and each setter replaces a list
 * by reference without copying, so the same OrderPayMode list object can be shared with a
 * PageInfoOrder.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PageInfoVip implements Serializable {
	private String userName;
	private List<Module> modules;
	private List<UserVipType> vipTypes;
	private List<OrderPayMode> payModes;

	public PageInfoVip() {
		modules = new ArrayList<Module>();
		vipTypes = new ArrayList<UserVipType>();
		payModes = new ArrayList<OrderPayMode>();
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public List<Module> getModules() {
		return modules;
	}

	public void setModules(List<Module> modules) {
		this.modules = modules;
	}

	public List<UserVipType> getVipTypes() {
		return vipTypes;
	}

	public void setVipTypes(List<UserVipType> vipTypes) {
		this.vipTypes = vipTypes;
	}

	public List<OrderPayMode> getPayModes() {
		return payModes;
	}

	public void setPayModes(List<OrderPayMode> payModes) {
		this.payModes = payModes;
	}
}
