/*
 * Passes info and error messages, with their tag, straight to the platform log.
 */
package com.lanvenex.utils.log;

import android.util.Log;

/**
 * 应用统一日志入口，输出到 android.util.Log
 */
public class TVCommonLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
