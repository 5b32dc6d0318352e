/*
 * Drags a child by taking over the gesture once it passes the touch slop. ACTION_DOWN picks the
 * child under the finger and lets the event pass. The first move beyond the slop calls startDrag
 * and claims the rest of the gesture. onTouchEvent then moves the child with moveTo and reports
 * the drop side on release. dragView, downX, downY and the start position are shared by both
 * handlers during one gesture.
 */
package com.valtetor.cloud.game.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Lets the user drag a child around (the float button). A touch that moves less than the touch
 * slop stays a click on the child; touches outside every child fall through to the views below.
 * On release the listener is told which half of the layout the child was dropped on.
 */
public class TouchMoveLayout extends FrameLayout {

    public Listener listener;
    public View dragView;
    public boolean dragging;
    public float downX;
    public float downY;
    public int startLeft;
    public int startTop;
    public int touchSlop;

    public TouchMoveLayout(Context context) {
        this(context, null);
    }

    public TouchMoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDragViewTouchedListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The topmost visible child under the finger, or null when the touch lands on
                // empty space.
                dragView = findChildAt(ev.getX(), ev.getY());
                dragging = false;
                downX = ev.getX();
                downY = ev.getY();
                // The down is never intercepted, so the child still receives it and can treat a
                // short gesture as a click.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragView != null && !dragging
                        && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
                    startDrag();
                }
                // Returning true once dragging sends ACTION_CANCEL to the child and routes later
                // events to onTouchEvent.
                return dragging;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // No child was under the finger, so the event is declined and falls through to the views
        // below.
        if (dragView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Same slop check as in onInterceptTouchEvent, for a child that did not consume
                // the down and so left the gesture to this method.
                if (!dragging && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
                    startDrag();
                }
                if (dragging) {
                    // Offsets are measured from the down point; for example, start left 100 and a
                    // 30 px move to the right give moveTo(130, ...).
                    moveTo(startLeft + (int) (ev.getX() - downX), startTop + (int) (ev.getY() - downY));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Compares the child's centre with the layout's middle; for example, width
                    // 1080 with child left 300 and width 120 gives 360 < 540, so left is true.
                    boolean left = dragView.getLeft() + dragView.getWidth() / 2 < getWidth() / 2;
                    if (listener != null) {
                        listener.onDragEnd(left);
                    }
                }
                // Cleared on every up or cancel, so the next gesture starts with a fresh hit test.
                dragView = null;
                return true;
            default:
                return true;
        }
    }

    public final View findChildAt(float x, float y) {
        // Walks from the last child backwards because later children are drawn on top.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE
                    && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    public final void startDrag() {
        dragging = true;
        startLeft = dragView.getLeft();
        startTop = dragView.getTop();
        dragView.setAlpha(1f);
    }

    /**
     * Places the child by its top-left corner, kept inside this layout.
     */
    public final void moveTo(int left, int top) {
        // Clamped so the child stays fully inside; for example, layout width 1080 and child width
        // 120 turn left 1000 into 960 and left -20 into 0.
        left = Math.max(0, Math.min(left, getWidth() - dragView.getWidth()));
        top = Math.max(0, Math.min(top, getHeight() - dragView.getHeight()));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dragView.getLayoutParams();
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.leftMargin = left;
        params.topMargin = top;
        params.rightMargin = 0;
        params.bottomMargin = 0;
        // The margins keep the position through the next layout pass, while the offsets below move
        // the child at once.
        dragView.setLayoutParams(params);
        dragView.offsetLeftAndRight(left - dragView.getLeft());
        dragView.offsetTopAndBottom(top - dragView.getTop());
    }

    public interface Listener {
        /**
         * The drag ended; left tells whether the child's centre is on the left half.
         */
        void onDragEnd(boolean left);
    }
}
