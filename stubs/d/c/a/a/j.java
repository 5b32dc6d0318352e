package d.c.a.a;

import lib.android.utils.common.Logger;

/** Stand-in for the utilcode log helper as obfuscated in the other build (d.c.a.a.j): hands on to the project's Logger. */
public final class j {

    /** Debug log with the global tag. */
    public static void a(Object... msg) {
        Logger.log(3, Logger.TAG, msg);
    }
}
