/*
 * Gathers a default UserAddress with the lists of pay modes and receiving modes for one view.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PageInfoOrder implements Serializable {
	private UserAddress defaultAddress;
	private List<OrderPayMode> payModes;
	private List<OrderRecvMode> recvModes;

	/**
	 * Only the two lists are created; defaultAddress stays null until setDefaultAddress is called,
	 * so callers must check it before use. Any number of modes, including none, may be held.
	 */
	public PageInfoOrder() {
		payModes = new ArrayList<OrderPayMode>();
		recvModes = new ArrayList<OrderRecvMode>();
	}

	public UserAddress getDefaultAddress() {
		return defaultAddress;
	}

	public void setDefaultAddress(UserAddress defaultAddress) {
		this.defaultAddress = defaultAddress;
	}

	public List<OrderPayMode> getPayModes() {
		return payModes;
	}

	public void setPayModes(List<OrderPayMode> payModes) {
		this.payModes = payModes;
	}

	public List<OrderRecvMode> getRecvModes() {
		return recvModes;
	}

	public void setRecvModes(List<OrderRecvMode> recvModes) {
		this.recvModes = recvModes;
	}
}
