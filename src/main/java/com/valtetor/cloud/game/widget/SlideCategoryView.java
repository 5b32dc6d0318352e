/*
 * Builds a centered horizontal row of an icon followed by a text label, both created in code. The
 * constructor reads the optional icon, name, name color and name size from the XML attributes
 * before adding the two views. After that, the setters replace the icon or the name. Selecting the
 * row also selects the label, so a color state list on the label can follow the selection.
 */
package com.valtetor.cloud.game.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import b.s.t;

import com.valtetor.cloud.game.R;

public class SlideCategoryView extends LinearLayout {

    public TextView nameView;
    public ImageView icon;

    public SlideCategoryView(Context context) {
        this(context, null);
    }

    public SlideCategoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors lead here, so a view made in code with no attributes gets an
     * empty icon and an empty label.
     */
    public SlideCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);

        icon = new ImageView(context);
        nameView = new TextView(context);
        // styleable indices: 0 icon, 1 name, 2 name color, 3 name size
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SlideCategoryView);
        // Each attribute is applied only when it is present. An unset attribute leaves the
        // TextView or ImageView default in place.
        if (ta.hasValue(1)) {
            String nameText = ta.getString(1);
            nameView.setText(nameText);
        }
        if (ta.hasValue(3)) {
            // The value read from the attribute is already in pixels, so setTextSize is given
            // COMPLEX_UNIT_PX. The fallback is 14 scaled pixels, rounded by adding 0.5 and
            // truncating; at a scaledDensity of 3.0 this is 42.5, which becomes 42.
            float px = ta.getDimension(3,
                    (int) (14 * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f));
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        }
        if (ta.hasValue(2)) {
            ColorStateList tintList = ta.getColorStateList(2);
            nameView.setTextColor(tintList);
        }
        if (ta.hasValue(0)) {
            Drawable drawable = ta.getDrawable(0);
            icon.setImageDrawable(drawable);
        }
        // Recycle only after the last read, because the TypedArray must not be touched once it is
        // recycled.
        ta.recycle();

        // The icon is a fixed t.a(14) by t.a(14) square. The label wraps its content and sits
        // t.a(8) to the right of the icon.
        LayoutParams iconLp = new LayoutParams(t.a(14),t.a(14));
        addView(icon,iconLp);
        LayoutParams descLp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        descLp.leftMargin = t.a(8);
        addView(nameView,descLp);
    }

    public void setCategoryIcon(int resId) {
        if (icon != null) icon.setImageResource(resId);
    }

    public void setCategoryIcon(Drawable drawable) {
        if (icon != null) icon.setImageDrawable(drawable);
    }

    public void setCategoryName(int resId) {
        if (nameView != null) nameView.setText(resId);
    }

    public void setCategoryName(String name) {
        if (nameView != null) nameView.setText(name);
    }

    /**
     * Passing the state on to the label lets a color state list set through attribute 2 change
     * with selection.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (nameView != null) {
            nameView.setSelected(selected);
        }
    }
}
