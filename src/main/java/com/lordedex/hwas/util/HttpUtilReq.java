package com.lordedex.hwas.util;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * One queued HTTP request: what to do (HttpUtilTask.GET, POST, UPLOAD or DOWNLOAD), where, with
 * what, and whom to tell.
 */
public class HttpUtilReq {

	private int action;
	private String url;
	/**
	 * The list is stored as given, not copied. Later changes by the caller show up in getParams.
	 */
	private List<NameValuePair> params;
	private String fileName;
	/**
	 * The listener is held by reference. Nothing here checks it for null.
	 */
	private HttpUtilListener listener;

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<NameValuePair> getParams() {
		return params;
	}

	public void setParams(List<NameValuePair> params) {
		this.params = params;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public HttpUtilListener getListener() {
		return listener;
	}

	public void setListener(HttpUtilListener listener) {
		this.listener = listener;
	}
}
