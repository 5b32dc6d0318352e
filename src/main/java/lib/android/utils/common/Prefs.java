/*
 * Wraps one SharedPreferences file. Every getter falls back to a default, and every setter commits
 * through its own editor with apply.
 */
package lib.android.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

import lib.app.AppContext;

/**
 * SharedPreferences 封装：getInstance() 为默认文件，getByName(name) 为指定文件
 */
public class Prefs {

    /** name of the default file, the one utilcode's SPUtils uses */
    public static final String DEFAULT_NAME = "spUtils";

    public final SharedPreferences sp;

    public Prefs(SharedPreferences sp) {
        this.sp = sp;
    }

    public static Prefs getInstance() {
        return getByName(DEFAULT_NAME);
    }

    public static Prefs getByName(String name) {
        // Each call builds a new wrapper around the private file of that name; Android hands out
        // the same SharedPreferences object per name within a process, so the wrappers share data.
        return new Prefs(AppContext.get().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key) {
        // Missing keys read as "", never null, so callers such as getDeviceId test for empty.
        return sp.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
