/*
 * Holds what the queue needs to start a request later: the context and the dialog message for the
 * AsyncTask, and the request that task will run.
 */
package com.lordedex.hwas.util;

import android.content.Context;

public class HttpUtilTaskContext {

	/** 引用所在类 */
	private Context context;
	/** 进度框附带信息 */
	private String tips;
	/** 请求参数 */
	private HttpUtilReq req;

	/**
	 * 构造方法
	 */
	public HttpUtilTaskContext(){
		
	}
	
	/**
	 * 构造方法
	 */
	public HttpUtilTaskContext(Context context, String tips, HttpUtilReq req){
		// Values are stored as given; the queue reads them back when the request reaches the
		// front.
		this.context = context;
		this.tips = tips;
		this.req = req;
	}
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public HttpUtilReq getReq() {
		return req;
	}

	public void setReq(HttpUtilReq req) {
		this.req = req;
	}
}
