package com.lordedex.hwas.util;

/**
 * The outcome of one HTTP request: status 0 is success with the body in data, 1 is failure with
 * the exception; until either is set the status is -1 and no callback runs.
 */
public class HttpUtilRes {

	/**
	 * Starts at -1 so a fresh result can be told apart from success (0) and failure (1).
	 */
	private int status = -1;
	private String data;
	private Exception exception;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
