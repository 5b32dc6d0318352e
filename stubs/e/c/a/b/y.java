package e.c.a.b;

import lib.android.utils.common.ToastHelper;

/** Stand-in for the utilcode toast helper (ToastUtils, obfuscated as e.c.a.b.y): hands on to the project's ToastHelper. */
public final class y {

    /** Long toast. */
    public static void a(CharSequence text) {
        ToastHelper.show(text == null ? null : text.toString());
    }

    /** Short toast. */
    public static void b(CharSequence text) {
        ToastHelper.show(text == null ? null : text.toString());
    }
}
