/*
 * One static call attaches a layout listener to the decor view. The listener keeps the last
 * visible height and derives the keyboard height from the decor view height.
 */
package com.privilin.hmcp.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the visible part of an Activity's window and reports the soft keyboard height whenever it changes
 * (0 when the keyboard is hidden).
 */
public class SoftKeyBoardListener {

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShowHeight(int height);
    }

    public static void setListener(Activity activity, final OnSoftKeyBoardChangeListener listener) {
        final View rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // This is taken once at registration, so the first layout pass reports only if the
            // height already differs by then.
            private int lastVisibleHeight = visibleHeight(rootView);

            @Override
            public void onGlobalLayout() {
                int visibleHeight = visibleHeight(rootView);
                if (visibleHeight == lastVisibleHeight) {
                    return;
                }
                lastVisibleHeight = visibleHeight;
                // For example, a decor height of 2000 and a visible height of 1200 give 800;
                // Math.max keeps the result from going below 0.
                listener.keyBoardShowHeight(Math.max(0, rootView.getHeight() - visibleHeight));
            }
        });
    }

    private static int visibleHeight(View rootView) {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        return r.height();
    }
}
