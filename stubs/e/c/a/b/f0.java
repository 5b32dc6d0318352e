package e.c.a.b;

/** Stand-in for the utilcode string helper (StringUtils, obfuscated as e.c.a.b.f0). */
public final class f0 {

    /** isSpace: true for null or only whitespace. */
    public static boolean b(String s) {
        return s == null || s.trim().isEmpty();
    }
}
