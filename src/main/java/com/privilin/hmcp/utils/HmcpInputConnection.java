/*
 * Wraps another InputConnection to rewrite small deletions as key events and to infer when the
 * soft keyboard has been dismissed. Each finishComposingText call may post a check 300 ms later
 * that compares the current activity's visible frame with the screen height. If the keyboard looks
 * gone, the listener's onKeyBoardHide runs once and the listener is dropped. isFinish stops a
 * second check from being queued while one is pending, and clearHmKeyBoardListener cancels any
 * pending check and releases the references.
 */
package com.privilin.hmcp.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.privilin.hmcp.countly.CountlyUtil;

import java.lang.reflect.InvocationTargetException;

/**
 * 输入连接包装：处理删除键并检测键盘收起
 */
public class HmcpInputConnection extends InputConnectionWrapper {
    public static final String TAG = HmcpInputConnection.class.getSimpleName();
    public HmIMEManager.HmKeyBoardListener mListener;
    public Activity mActivity;
    public boolean isFinish;

    /**
     * new Handler() binds to the Looper of the thread that constructs this object, so construction
     * needs a Looper thread and the hide check runs there.
     */
    public final Handler handler = new Handler();

    /**
     * The context is cast to Activity, so passing any other kind of Context throws
     * ClassCastException here.
     */
    public HmcpInputConnection(InputConnection target, boolean mutable, HmIMEManager.HmKeyBoardListener listener, Context context) {
        super(target, mutable);
        mListener = listener;
        mActivity = (Activity) context;
    }

    /**
     * Clearing the listener after notifying it stops finishComposingText from scheduling further
     * checks. When the keyboard still looks shown, isFinish is reset so the next call can schedule
     * again. When reflection fails, the error is only logged and isFinish stays true, so no
     * further check is scheduled.
     */
    public final Runnable hideKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (isRealHide()) {
                    CountlyUtil.recordEvent("12703", "finishComposingText：hide");
                    mListener.onKeyBoardHide();
                    mListener = null;
                } else {
                    isFinish = false;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "isRealHide() Exception:" + e.getMessage());
            }
        }
    };


    /**
     * Treats the keyboard as hidden when the visible frame differs from the display height by less
     * than 20%. Example: on a 2000 px screen, a visible height of 1900 gives 100/2000 = 0.05, so
     * hidden; 1200 gives 800/2000 = 0.4, so still shown. It measures the activity from
     * getGlobleActivity, not mActivity, and returns false when none is found.
     */
    private boolean isRealHide() throws NoSuchFieldException, ClassNotFoundException, InvocationTargetException, IllegalAccessException, NoSuchMethodException {
        Activity activity = HmIMEManager.getGlobleActivity();
        if (null != activity) {
            //屏幕高度
            int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
            //屏幕显示得高度
            View decorView = activity.getWindow().getDecorView();
            Rect r = new Rect();
            decorView.getWindowVisibleDisplayFrame(r);
            int heightDifference = Math.abs(r.height() - screenHeight);
            float hmScreenRatio = (float) heightDifference / screenHeight;
            if (hmScreenRatio < 0.2F) {
                return true;
            }
        }
        return false;
    }

    public void clearHmKeyBoardListener() {
        handler.removeCallbacks(hideKeyboardRunnable);
        mListener = null;
        mActivity = null;
    }

    /**
     * Example: before=3, after=0 becomes three DEL pairs, while before=2, after=2 goes to the
     * wrapped connection unchanged.
     */
    public boolean deleteSurroundingText(int before, int after) {
        // Single-character deletes, and any request with after or before zero, are turned into
        // key down/up pairs: one DEL per character before the cursor, one FORWARD_DEL per
        // character after it.
        if (before == 1 || after == 0 || before == 0) {
            //以退格/前删键事件代替删除
            for (int i = 0; i < before; i++) {
                this.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                this.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            for (int i = 0; i < after; i++) {
                this.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL));
                this.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_FORWARD_DEL));
            }
            return true;
        }
        return super.deleteSurroundingText(before, after);
    }

    public boolean finishComposingText() {
        if (!isFinish && mListener != null) {
            isFinish = true;
            handler.postDelayed(hideKeyboardRunnable, 300L);
        }
        return super.finishComposingText();
    }

    public boolean sendKeyEvent(KeyEvent event) {
        return super.sendKeyEvent(event);
    }

}
