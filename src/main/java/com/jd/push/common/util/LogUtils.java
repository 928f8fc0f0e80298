/*
 * A shared singleton that forwards the push library's error messages to android.util.Log at error
 * level.
 */
package com.jd.push.common.util;

import android.util.Log;

/**
 * 推送库的日志入口，写到 android.util.Log。
 */
public class LogUtils {
    private static final LogUtils INSTANCE = new LogUtils();

    public static LogUtils getInstance() {
        return INSTANCE;
    }

    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
