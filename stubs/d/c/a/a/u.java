package d.c.a.a;

import lib.android.utils.common.ToastHelper;

/** Stand-in for the utilcode toast helper as obfuscated in the other build (d.c.a.a.u): hands on to the project's ToastHelper. */
public final class u {

    /** Short toast. */
    public static void a(CharSequence text) {
        ToastHelper.show(text == null ? null : text.toString());
    }
}
