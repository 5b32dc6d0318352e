/*
 * Docks the floating view against the left or right edge after a drag and dims it to 0.7 alpha. It
 * reaches the view through the TouchMoveCallback's activity.
 */
package app.ui;

import android.view.Gravity;
import android.widget.FrameLayout;

import e.c.a.b.t;

/**
 * @Description 左右两边的Runnable
 */
public class EdgeSlideRunnable implements Runnable {

    public final TouchMoveCallback holder;
    public final boolean left;

    @Override
    public void run() {
        this.holder.activity.floatView.setAlpha(0.7f);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.holder.activity.floatView.getLayoutParams();
        if (this.left) {
            layoutParams.gravity = Gravity.LEFT;
            layoutParams.leftMargin = t.a(-30f);
        } else {
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.rightMargin = t.a(-30f);
        }
        // Gravity now sets the horizontal side, so the view's current top is copied into the
        // margin to keep its vertical position.
        layoutParams.topMargin = this.holder.activity.floatView.getTop();
        this.holder.activity.floatView.setLayoutParams(layoutParams);
    }

    public EdgeSlideRunnable(TouchMoveCallback holder, boolean left) {
        this.holder = holder;
        this.left = left;
    }
}
