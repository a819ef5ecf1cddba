/*
 * Carries a name, an icon string and two Dates, gatherTime and lastModified, as Serializable
 * fields. The Dates are kept by reference, so mutating a returned Date also changes this object.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;

public class CalligraphyGatherWord implements Serializable {
	private String name;
	private String icon;
	private Date gatherTime;
	private Date lastModified;

	public CalligraphyGatherWord() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public Date getGatherTime() {
		return gatherTime;
	}

	public void setGatherTime(Date gatherTime) {
		this.gatherTime = gatherTime;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
}
