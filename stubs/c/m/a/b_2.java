package c.m.a;

import android.app.Application;

import lib.app.AppContext;

/** Stand-in for the obfuscated library's application holder (c.m.a.b_2): hands on to the project's AppContext. */
public final class b_2 {

    /** The Application. */
    public static Application a() {
        return (Application) AppContext.get().getApplicationContext();
    }
}
