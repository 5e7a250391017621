/*
 * Writes warnings and errors to the Android log, with "YSDH" as the default tag.
 */
package com.elrolor.yunshllibrary.utils;

import android.util.Log;

/**
 * Writes to the Android log.
 */
public class LogUtils {
    private static final String TAG = "YSDH";

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
