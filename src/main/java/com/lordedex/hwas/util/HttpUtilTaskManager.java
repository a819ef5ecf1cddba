/*
 * Runs HTTP requests one at a time. addTask appends to a static queue and calls doTask, which
 * starts the head request only when none is running. Each started request is a copy whose listener
 * clears the running flag, starts the next queued request and then forwards the result to the
 * caller's listener.
 */
package com.lordedex.hwas.util;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 用队列依次执行http任务
 * @Package com.lordedex.hwas.util
 * @FileName HttpUtilTaskManager.java
 */
public final class HttpUtilTaskManager {

	private static final HttpUtilTaskManager singleInstance = new HttpUtilTaskManager();
	private static final Queue<HttpUtilTaskContext> taskQueue = new LinkedList<HttpUtilTaskContext>();
	private static boolean doing = false;

	public static HttpUtilTaskManager getInstance() {
		return singleInstance;
	}

	/**
	 * 执行队列中的下一个请求
	 */
	private synchronized void doTask(){

		// The flag, not the queue size, shows that a task is running, because the running entry
		// has already been polled off the queue.
		if (doing) return;
		if (taskQueue.size() > 0) {
			final HttpUtilTaskContext taskContext = taskQueue.poll();
			HttpUtilReq originalReq = taskContext.getReq();
			final HttpUtilListener originalListener = originalReq.getListener();
			//包装原请求的回调函数，访问结束后继续执行队列中的下一个请求
			HttpUtilReq req = new HttpUtilReq();
			req.setAction(originalReq.getAction());
			req.setUrl(originalReq.getUrl());
			req.setParams(originalReq.getParams());
			req.setFileName(originalReq.getFileName());
			req.setListener(new HttpUtilListener(){
				@Override
				public void onFinish(String data) {
					taskQueue.remove(taskContext);
					doing = false;
					// The next request starts before the caller's callback runs, so that callback
					// sees the following request already in flight.
					doTask();
					if(originalListener!=null){
						originalListener.onFinish(data);
					}
				}

				@Override
				public void onError(Exception e) {
					doing = false;
					doTask();
					if(originalListener!=null){
						originalListener.onError(e);
					}
				}
			});
			HttpUtilTask task = new HttpUtilTask(taskContext.getContext(), taskContext.getTips());
			doing = true;
			task.execute(req);
		}
	}

	/**
	 * 添加一个访问请求
	 */
	public void addTask(HttpUtilTaskContext taskContext) {
		if (taskQueue != null) {
			taskQueue.add(taskContext);
			doTask();
		}
	}

	/**
	 * 清空所有请求
	 */
	public void clearTasks(){
		if (taskQueue != null && taskQueue.size() > 0) {
			// Only waiting requests are dropped; a task that is already running still completes
			// and calls back.
			taskQueue.clear();
		}
	}
}
