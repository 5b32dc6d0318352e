package com.blankj.utilcode.util;

import lib.android.utils.common.Logger;

/** Stand-in for utilcode LogUtils under its plain name: hands on to the project's Logger. */
public final class LogUtils {

    /** Log with an android.util.Log priority and a tag. */
    public static void log(int type, String tag, Object... contents) {
        Logger.log(type, tag, contents);
    }

    /** Debug log with the global tag. */
    public static void a(Object... contents) {
        Logger.log(3, Logger.TAG, contents);
    }
}
