/*
 * Thin static wrappers that pass a tag and message straight to android.util.Log at debug or error
 * level.
 */
package com.syvitia.android.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils {

    /**
     * Tag used by the one-argument e(msg).
     */
    private static final String TAG = "LogUtils";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
