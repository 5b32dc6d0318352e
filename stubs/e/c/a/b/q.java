package e.c.a.b;

import lib.util.UrlUtils;

/** Stand-in for the utilcode regex helper (RegexUtils, obfuscated as e.c.a.b.q): hands on to the project's UrlUtils. */
public final class q {

    /** isURL. */
    public static boolean a(CharSequence url) {
        return url != null && UrlUtils.isValid(url.toString());
    }
}
