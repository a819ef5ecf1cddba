/*
 * Bundles the Android context, the progress-dialog text and the request, so QCosUtilTaskManager
 * can queue them and later build a QCosUtilTask from them.
 */
package com.lordedex.hwas.util;

import android.content.Context;

/**
 * Description: 任务上下文
 */
public class QCosUtilTaskContext {
    private Context context;
    private String tips;
    private QCosUtilReq req;

    public QCosUtilTaskContext(){
        super();
    }

    public QCosUtilTaskContext(Context context, String tips, QCosUtilReq req){
        super();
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

    public QCosUtilReq getReq() {
        return req;
    }

    public void setReq(QCosUtilReq req) {
        this.req = req;
    }
}
