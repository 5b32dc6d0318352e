/*
 * Logging facade: e and debug log under the fixed tag MCG at error and debug priority, joining all
 * arguments into one message.
 */
package lib.android.utils.common;

import android.util.Log;

/**
 * 日志输出，交给 android.util.Log
 */
public final class Logger {

    public static final String TAG = "MCG";

    public static void log(int prio, String tag, Object... msg) {
        Log.println(prio, tag, join(msg));
    }

    public static void e(Object... msg) {
        log(Log.ERROR, TAG, msg);
    }

    public static void debug(Object... msg) {
        log(Log.DEBUG, TAG, msg);
    }

    /**
     * Joins with single spaces, each item as String.valueOf would print it; for example, ("speed",
     * 12, null) gives "speed 12 null", and a null array gives "null".
     */
    static String join(Object... msg) {
        if (msg == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < msg.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(msg[i]);
        }
        return sb.toString();
    }
}
