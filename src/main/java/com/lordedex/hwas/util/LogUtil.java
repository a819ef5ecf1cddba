/*
 * Sends every log call to the android.util.Log method for a single configured priority, so all
 * messages come out at that one level whatever their source. logLevel starts at Log.ERROR, is
 * private and is only read here, and any value outside the five named levels falls through to
 * Log.wtf.
 */
package com.lordedex.hwas.util;

import android.util.Log;

public final class LogUtil {
    // 日志级别（6=Error，5=Warn，4=Info，3=Debug，2=Verbose，其他值=WTF）
    private static int logLevel = Log.ERROR;

    // 输出自定义日志，无异常信息
    public static void log(String tag, String msg) {
        if (logLevel == Log.ERROR) {
            Log.e(tag, msg);
        } else if (logLevel == Log.WARN) {
            Log.w(tag, msg);
        } else if (logLevel == Log.INFO) {
            Log.i(tag, msg);
        } else if (logLevel == Log.DEBUG) {
            Log.d(tag, msg);
        } else if (logLevel == Log.VERBOSE) {
            Log.v(tag, msg);
        } else {
            Log.wtf(tag, msg);
        }
    }

    // 输出自定义日志和异常信息
    public static void log(String tag, String msg, Throwable tr) {
        // The level picks the priority, not a filter: no message is ever dropped.
        if (logLevel == Log.ERROR) {
            Log.e(tag, msg, tr);
        } else if (logLevel == Log.WARN) {
            Log.w(tag, msg, tr);
        } else if (logLevel == Log.INFO) {
            Log.i(tag, msg, tr);
        } else if (logLevel == Log.DEBUG) {
            Log.d(tag, msg, tr);
        } else if (logLevel == Log.VERBOSE) {
            Log.v(tag, msg, tr);
        } else {
            Log.wtf(tag, msg, tr);
        }
    }
}
