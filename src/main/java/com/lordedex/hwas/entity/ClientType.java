/*
 * Carries version, appUrl and three int html ids (about, version and manual) and has no id field
 * of its own. version is a String, so ordering by compareTo is lexicographic: for example, "10"
 * sorts before "9".
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;

public class ClientType implements Serializable {
	private String version;
	private String appUrl;
	private int aboutHtmlId;
	private int versionHtmlId;
	private int manualHtmlId;

	public ClientType() {
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public int getAboutHtmlId() {
		return aboutHtmlId;
	}

	public void setAboutHtmlId(int aboutHtmlId) {
		this.aboutHtmlId = aboutHtmlId;
	}

	public int getVersionHtmlId() {
		return versionHtmlId;
	}

	public void setVersionHtmlId(int versionHtmlId) {
		this.versionHtmlId = versionHtmlId;
	}

	public int getManualHtmlId() {
		return manualHtmlId;
	}

	public void setManualHtmlId(int manualHtmlId) {
		this.manualHtmlId = manualHtmlId;
	}
}
