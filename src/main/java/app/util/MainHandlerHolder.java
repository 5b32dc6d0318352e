/*
 * One shared Handler on the main looper, for posting work there.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

public final class MainHandlerHolder {
    public static final Handler handler = new Handler(Looper.getMainLooper());
}
