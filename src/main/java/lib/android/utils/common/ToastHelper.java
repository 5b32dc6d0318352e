/*
 * Shows a short toast from any thread by posting it to the main looper; the message is captured at
 * call time and shown once the main thread runs the post.
 */
package lib.android.utils.common;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import lib.app.AppContext;

/**
 * Toast 提示，总在主线程显示
 */
public final class ToastHelper {

    public static void show(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.get(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
