package com.lordedex.hwas.util;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Builds a request for each call and hands it to the shared queue, so requests run one at a time
 * in the order they were added.
 */
public class HttpUtil {

	/** 服务器地址 */
	public static String SERVER_HOST = "";

	/**
	 * GET访问，通过回调函数异步获取返回页面HTML
	 * @param context 引用所在Activity
	 * @param tips 等待提示信息
	 * @param url 地址
	 * @param listener 回调函数
	 */
	public static void doGet(Context context, String tips, String url, HttpUtilListener listener) {

		HttpUtilReq req = new HttpUtilReq();
		req.setAction(HttpUtilTask.GET);//通过GET访问
		// Any url not starting with "http" is treated as a path on SERVER_HOST, so a null url
		// throws here and an empty SERVER_HOST leaves the url relative.
		if(!url.startsWith("http")) 
			req.setUrl(SERVER_HOST + url);
		else
			req.setUrl(url);
		req.setListener(listener);
		
		HttpUtilTaskContext taskContext = new HttpUtilTaskContext(context,tips,req);
		HttpUtilTaskManager.getInstance().addTask(taskContext);
	}

	/**
	 * POST访问，通过回调函数异步获取返回页面HTML
	 * @param context 引用所在Activity
	 * @param tips 等待提示信息
	 * @param url 地址
	 * @param params 请求参数
	 * @param listener 回调函数
	 */
	public static void doPost(Context context, String tips, String url, List<NameValuePair> params, HttpUtilListener listener) {

		HttpUtilReq req = new HttpUtilReq();
		req.setAction(HttpUtilTask.POST);//通过POST访问
		// Same prefix rule as doGet; params may be null or empty, in which case no form body is
		// sent.
		if(!url.startsWith("http")) 
			req.setUrl(SERVER_HOST + url);
		else
			req.setUrl(url);
		req.setParams(params);
		req.setListener(listener);
		
		HttpUtilTaskContext taskContext = new HttpUtilTaskContext(context,tips,req);
		HttpUtilTaskManager.getInstance().addTask(taskContext);
	}

	/**
	 * 上传文件
	 * @param context 引用所在Activity
	 * @param tips 等待提示信息
	 * @param url 地址
	 * @param params 请求参数
	 * @param fileName 文件名
	 * @param listener 回调函数
	 */
	public static void doUpload(Context context, String tips, String url, List<NameValuePair> params, String fileName, HttpUtilListener listener) {

		HttpUtilReq req = new HttpUtilReq();
		req.setAction(HttpUtilTask.UPLOAD);//上传文件
		// Same prefix rule; fileName must name an existing local file or the task reports an
		// error.
		if(!url.startsWith("http")) 
			req.setUrl(SERVER_HOST + url);
		else
			req.setUrl(url);
		req.setParams(params);
		req.setFileName(fileName);
		req.setListener(listener);
		
		HttpUtilTaskContext taskContext = new HttpUtilTaskContext(context,tips,req);
		HttpUtilTaskManager.getInstance().addTask(taskContext);
	}

	/**
	 * 下载文件
	 * @param context 引用所在Activity
	 * @param tips 等待提示信息
	 * @param url 地址
	 * @param fileName 文件名
	 * @param listener 回调函数
	 */
	public static void doDownload(Context context, String tips, String url, String fileName, HttpUtilListener listener) {

		HttpUtilReq req = new HttpUtilReq();
		req.setAction(HttpUtilTask.DOWNLOAD);//下载
		// Same prefix rule; fileName is the local path the body is written to, created or
		// overwritten.
		if(!url.startsWith("http")) 
			req.setUrl(SERVER_HOST + url);
		else
			req.setUrl(url);
		req.setFileName(fileName);
		req.setListener(listener);
		HttpUtilTaskContext taskContext = new HttpUtilTaskContext(context,tips,req);
		HttpUtilTaskManager.getInstance().addTask(taskContext);
	}
	
	/**
	 * 清空HTTP访问队列
	 */
	public static void doReset(Context context) {
		// Only drops requests still waiting; a request already running still finishes and calls
		// its listener.
		HttpUtilTaskManager.getInstance().clearTasks();
	}
}
