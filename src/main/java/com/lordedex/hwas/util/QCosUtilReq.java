package com.lordedex.hwas.util;

/**
 * One queued storage request: what to do (QCosUtilTask.COPY, UPLOAD or DOWNLOAD), where, with
 * what, and whom to tell.
 */
public class QCosUtilReq {

	/**
	 * An unset action reads 0. url, fileName and listener stay null until set, and each is stored
	 * by reference.
	 */
	private int action;
	private String url;
	private String fileName;
	private QCosUtilListener listener;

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

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public QCosUtilListener getListener() {
		return listener;
	}

	public void setListener(QCosUtilListener listener) {
		this.listener = listener;
	}
}
