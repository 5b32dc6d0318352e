/*
 * Wraps android.util.Log. The flag is read on every call, so changing it at run time affects the
 * next line logged. String.valueOf turns a null message into the text "null".
 */
package com.privilin.hmcp.utils;

import android.util.Log;

import com.privilin.hmcp.Constants;

/**
 * SDK log: debug and info lines follow Constants.IS_DEBUG, errors are always logged.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        if (Constants.IS_DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (Constants.IS_DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
