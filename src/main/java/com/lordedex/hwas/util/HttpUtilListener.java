/*
 * Callbacks through which a queued HTTP request reports its result text or its exception.
 */
package com.lordedex.hwas.util;

public interface HttpUtilListener {
	
	/**
	 * 访问成功
	 */
	void onFinish(String data);
	
	/**
	 * 访问失败
	 */
	void onError(Exception e);
}
