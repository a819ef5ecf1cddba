package com.lordedex.hwas.util;

/**
 * Callbacks for queued QCos requests: response on finish, exception on error.
 */
public interface QCosUtilListener {
    // 请求完成
    public void onFinish(String response);

    // 请求时出错
    public void onError(Exception ex);
}
