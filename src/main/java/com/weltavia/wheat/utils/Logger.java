/*
 * Forwards info, warning and error messages to Log while a shared switch is on. closeLog turns the
 * switch off, and no method turns it back on.
 */
package com.weltavia.wheat.utils;

import android.util.Log;

/**
 * 日志工具，发布时调用 closeLog 关闭日志
 */
public class Logger {

    private static boolean isLogOpen = true;

    /**
     * 关闭日志
     */
    public static void closeLog() {
        isLogOpen = false;
    }

    public static void i(String tag, String msg) {
        if (isLogOpen) {
            // String.valueOf passes a null message on as the text "null".
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (isLogOpen) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isLogOpen) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
