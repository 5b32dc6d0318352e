/*
 * Gives every helper the application object as its Context, so callers never pass one.
 */
package lib.app;

import android.content.Context;

import com.valtetor.cloud.game.MicroApp;

/**
 * 全局 Context：即 Application
 */
public final class AppContext {

    public static Context get() {
        return MicroApp.instance;
    }
}
