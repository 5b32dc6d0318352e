/*
 * Builds a slide-to-close control: a rounded track with a label, and a lock icon the user drags
 * from left to right. onMeasure fixes the size, and onSizeChanged builds the track, thumb and fill
 * rectangles. onDraw and onTouchEvent both read those rectangles, so they rely on a layout pass
 * having run first. A drag moves thumbBounds and the right edge of the fill together, clamped
 * inside the track. On release, a thumb at the right end calls the listener's onClose. In every
 * case the shared animator then slides the thumb back to its start.
 */
package com.valtetor.cloud.game.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import b.b.a.k;
import b.s.t;

import com.netease.skywd.gmc.R;

@SuppressLint("ClickableViewAccessibility")
public class SlideView extends View {

    /**
     * The four paints are the track fill, the label text, the track outline and the thumb fill.
     */
    public Paint trackPaint,textPaint,strokePaint,thumbPaint;
    public Drawable lockIcon;
    /**
     * Both rectangles are null until onSizeChanged runs. fillRect spans from the left inset to the
     * thumb's right edge, so it grows as the thumb moves.
     */
    public RectF trackRect,fillRect;
    /**
     * thumbBounds serves as the icon's drawing bounds and as the touch hit area. Its width always
     * equals the icon's intrinsic width.
     */
    public Rect thumbBounds;
    /**
     * Holds the x position of the previous touch event during a drag; each move is measured from
     * it.
     */
    public float lastX;
    public ValueAnimator animator;
    public UnlockListener unlockListener;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        trackPaint = new Paint();
        trackPaint.setColor(Color.parseColor(""));
        trackPaint.setAntiAlias(true);
        strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor(""));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth( t.a(1));
        strokePaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setColor(Color.parseColor(""));
        // The size is 14 scaled pixels rounded to an int; a scaledDensity of 3.0 gives 42.5, which
        // becomes 42.
        textPaint.setTextSize((int) (14 * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f));
        textPaint.setAntiAlias(true);
        thumbPaint = new Paint();
        thumbPaint.setColor(Color.parseColor(""));
        thumbPaint.setAntiAlias(true);
        // The icon's intrinsic size sets the thumb's size, its clamp limits and the success test
        // below.
        lockIcon = k.e_2.a(getResources(), R.drawable.ic_slide_lock,null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The same rectangle is drawn twice: first the fill, then the outline on top. The track is
        // inset by the stroke width, so the outline stays inside the view.
        canvas.drawRoundRect(trackRect, t.a(24), t.a(24), trackPaint);
        canvas.drawRoundRect(trackRect, t.a(24), t.a(24), strokePaint);
        String text = getResources().getText(R.string.slide_close_hook).toString();
        float textWidth = textPaint.measureText(text);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The baseline is centered vertically by subtracting half of ascent plus descent, where
        // ascent is negative. With a height of 96, an ascent of -30 and a descent of 8, the
        // baseline is 48 + 11 = 59.
        float baseline = trackRect.height() *.5f -(fm.ascent + fm.descent ) / 2;
        // The text is centered in the part of the track to the right of a t.a(44) strip. With a
        // width of 376, a strip of 88 and a text width of 200, x = (376 - 200 - 88) / 2 + 88 =
        // 132.
        canvas.drawText(text, (trackRect.width() - textWidth - t.a(44)) / 2 + t.a(44), baseline, textPaint);
        // The fill is drawn after the text, so the sliding fill covers the label as the thumb
        // passes. The icon is drawn last, on top.
        canvas.drawRoundRect(fillRect, t.a(24), t.a(24), thumbPaint);
        lockIcon.draw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Whatever the measure specs are, the view is always given this fixed size.
        setMeasuredDimension(t.a(188), t.a(48));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        trackRect = new RectF(t.a(1), t.a(1), w - t.a(1), h - t.a(1));
        // At rest, the thumb and the fill are the same rectangle at the t.a(3) inset. Later code
        // only moves the fill's right edge, so its left edge stays at t.a(3).
        thumbBounds =new Rect(t.a(3), t.a(3), t.a(3) + lockIcon.getIntrinsicWidth(), t.a(3) + lockIcon.getIntrinsicHeight());
        lockIcon.setBounds(thumbBounds);
        fillRect = new RectF(t.a(3), t.a(3), t.a(3) + lockIcon.getIntrinsicWidth(), t.a(3) + lockIcon.getIntrinsicHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a touch that starts outside the thumb leaves the gesture
                // unclaimed. The later MOVE and UP events are then not delivered here.
                if (!thumbBounds.contains((int) x, (int) y))
                    return false;
                lastX = x;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - lastX) > 0) {
                    // The thumb's left edge is clamped so its right edge stops at
                    // trackRect.width() - t.a(2). With a width of 372, t.a(2) equal to 4 and an
                    // icon 120 wide, the largest left edge is 248. The smallest left edge is
                    // t.a(3).
                    if (thumbBounds.left + x - lastX + lockIcon.getIntrinsicWidth() > trackRect.width() - t.a(2)) {
                        thumbBounds.left = (int) (trackRect.width() - t.a(2) - lockIcon.getIntrinsicWidth());
                    } else if (thumbBounds.left + x - lastX < t.a(3)) {
                        thumbBounds.left = t.a(3);
                    } else {
                        thumbBounds.left= (int) (x - lastX + thumbBounds.left);
                    }
                    // The right edge is rebuilt from the left edge to keep the width fixed.
                    // thumbBounds is updated in place, so the next ACTION_DOWN hit test uses the
                    // current position.
                    thumbBounds.right = thumbBounds.left + lockIcon.getIntrinsicWidth();
                    lockIcon.setBounds(thumbBounds);
                    fillRect.right = thumbBounds.right;
                    lastX = x;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Success means the thumb sits at the right clamp. Because the clamp sets exactly
                // that value, a drag that reaches the end counts as a success.
                boolean slideSuccess = thumbBounds.left >= trackRect.width() - t.a(2) - lockIcon.getIntrinsicWidth();
                if (slideSuccess) {
                    if (unlockListener != null) {
                        unlockListener.onClose();
                    }
                }
                // The thumb animates back to t.a(3) whether or not the slide succeeded.
                // setIntValues replaces the values from the previous run on the single shared
                // animator.
                getAnimator().setIntValues(thumbBounds.left, t.a(3));
                getAnimator().start();
                return true;
        }
        // Any other action, ACTION_CANCEL included, is consumed without moving the thumb.
        return true;
    }

    /**
     * Creates one 500 ms animator on first use and reuses it after that. Each frame writes the
     * animated int into the left edge, then runs the same sync steps as ACTION_MOVE: right edge,
     * icon bounds and fill edge.
     */
    private ValueAnimator getAnimator() {
        if (animator == null) {
            animator = new ValueAnimator();
            animator.setDuration(500);
            ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    thumbBounds.left = (int) animation.getAnimatedValue();
                    thumbBounds.right = thumbBounds.left + lockIcon.getIntrinsicWidth();
                    lockIcon.setBounds(thumbBounds);
                    fillRect.right = thumbBounds.right;
                    invalidate();
                }
            };
            animator.addUpdateListener(listener);
        }
        return animator;
    }

    /**
     * A null listener is allowed; a successful slide then only animates the thumb back.
     */
    public void setOnUnlockListener(UnlockListener unlockListener) {
        this.unlockListener = unlockListener;
    }

    /**
     * onClose is called at most once per release, and only when the thumb was dragged to the end.
     */
    public interface UnlockListener {
        void onClose();
    }

}
