/*
 * Returns a throwable's stack trace as text through Log.getStackTraceString.
 */
package com.privilin.hmcp.utils;

import android.util.Log;

/**
 * Small SDK helpers.
 */
public class Utils {

    public static String exceptionStackTrace(Throwable e) {
        return Log.getStackTraceString(e);
    }
}
