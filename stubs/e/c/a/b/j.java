package e.c.a.b;

import lib.android.utils.common.Logger;

/** Stand-in for the utilcode log helper (LogUtils, obfuscated as e.c.a.b.j): hands on to the project's Logger. */
public final class j {

    /** Stand-in for the log config: a() gives the global tag. */
    public static final class d {
        public static String a() {
            return Logger.TAG;
        }
    }

    /** Debug log with the global tag. */
    public static void a(Object... msg) {
        Logger.log(3, Logger.TAG, msg);
    }

    /** Error log with the global tag. */
    public static void b(Object... msg) {
        Logger.log(6, Logger.TAG, msg);
    }

    /** Log with an android.util.Log priority and a tag. */
    public static void a(int type, String tag, Object... msg) {
        Logger.log(type, tag, msg);
    }

    /** Fixed-arity form so that a(int, String, String) is not ambiguous. */
    public static void a(int type, String tag, String msg) {
        Logger.log(type, tag, msg);
    }
}
