package e.c.a.b;

import android.util.Patterns;

/** Stand-in for the utilcode regex helper (RegexUtils, obfuscated as e.c.a.b.q). */
public final class q {

    /** isURL. */
    public static boolean a(CharSequence url) {
        return url != null && url.length() > 0 && Patterns.WEB_URL.matcher(url).matches();
    }
}
