/*
 * Runs queued COS tasks one at a time, in arrival order, through one shared instance. addTask
 * queues a context and calls doTask, which starts the head of the queue only while the static
 * doing flag is false. Each started request is copied with a wrapping listener that clears the
 * flag and starts the next task before passing the result on to the caller's listener.
 */
package com.lordedex.hwas.util;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 异步处理任务管理者
 * 通过队列按次序处理
 */
public final class QCosUtilTaskManager {
    // 单例对象
    private static final QCosUtilTaskManager singleInstance = new QCosUtilTaskManager();

    // 任务队列
    private final static Queue<QCosUtilTaskContext> taskQueue = new LinkedList<>();
    // 是否正在处理任务
    private static boolean doing = false;
    public static QCosUtilTaskManager getInstance(){
        return singleInstance;
    }
    private synchronized void doTask(){
        // The new context stays queued and is started when the running task reports back.
        if(doing){
            return;
        }

        if(taskQueue.size() > 0){
            final QCosUtilTaskContext context = taskQueue.poll();
            final QCosUtilReq req = context.getReq();
            // 暂存外层业务监听对象
            final QCosUtilListener outerListener = req.getListener();
            // 内部中转业务监听对象
            QCosUtilReq newReq = new QCosUtilReq();
            newReq.setAction(req.getAction());
            newReq.setUrl(req.getUrl());
            newReq.setFileName(req.getFileName());
            newReq.setListener(new QCosUtilListener() {
                @Override
                public void onFinish(String result){
                    taskQueue.remove(context);
                    doing = false;
                    // The next task is launched before the caller's listener runs.
                    doTask();

                    if(outerListener != null){
                        outerListener.onFinish(result);
                    }
                }

                @Override
                public void onError(Exception e){
                    doing = false;
                    doTask();

                    if(outerListener != null){
                        outerListener.onError(e);
                    }
                }
            });

            QCosUtilTask task = new QCosUtilTask(context.getContext(), context.getTips());
            // Set before execute, so a doTask call made in between cannot start a second task.
            doing = true;
            task.execute(newReq);
        }
    }
    public void addTask(QCosUtilTaskContext context){
        taskQueue.add(context);
        doTask();
    };
}
