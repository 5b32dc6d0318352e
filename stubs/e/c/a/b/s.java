package e.c.a.b;

import lib.android.utils.common.Prefs;

/** Stand-in for the utilcode SharedPreferences helper (SPUtils, obfuscated as e.c.a.b.s): hands on to the project's Prefs (same files). */
public final class s {

    private final Prefs prefs;

    private s(Prefs prefs) {
        this.prefs = prefs;
    }

    /** The default preferences file. */
    public static s a() {
        return new s(Prefs.getInstance());
    }

    /** A named preferences file. */
    public static s c(String name) {
        return new s(Prefs.getByName(name));
    }

    /** getString, "" when absent. */
    public String b(String key) {
        return prefs.getString(key);
    }

    /** putString. */
    public void a(String key, String value) {
        prefs.putString(key, value);
    }

    /** getInt with a default. */
    public int a(String key, int def) {
        return prefs.getInt(key, def);
    }

    /** getBoolean with a default. */
    public boolean a(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    /** putBoolean. */
    public void b(String key, boolean value) {
        prefs.putBoolean(key, value);
    }
}
