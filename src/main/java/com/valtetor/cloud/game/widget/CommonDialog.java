/*
 * Two-button dialog built through Builder, whose fields are copied in the constructor. The
 * builder's confirm text and callback go to the left button, and its cancel text and callback to
 * the right. onCreate shows only the title, message and buttons with non-empty text, and each
 * button click dismisses by default before running its callback.
 */
package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.skywd.gmc.R;

import lib.android.utils.common.StringUtils;

public class CommonDialog extends Dialog implements View.OnClickListener {

    public String title;
    public String message;
    public String leftText;
    public String rightText;
    /**
     * The constructor always overwrites this with the builder's value, which defaults to false, so
     * this true initializer never takes effect.
     */
    public boolean cancelable = true;
    public boolean dismissOnRightClick;
    public boolean dismissOnLeftClick;
    /**
     * Either listener may be null; a click then only dismisses, if dismissal is enabled.
     */
    public OnCancelListener rightListener;
    public Callback leftListener;

    public TextView leftButton;
    public TextView rightButton;
    public TextView messageView;
    public TextView titleView;
    public View dividerView;

    public CommonDialog(Builder builder) {
        super(builder.context, R.style.CommonDialog);
        title = builder.title;
        message = builder.message;
        leftText = builder.confirmText;
        rightText = builder.cancelText;
        cancelable = builder.cancelable;
        dismissOnRightClick = builder.dismissOnRightClick;
        dismissOnLeftClick = builder.dismissOnLeftClick;
        leftListener = builder.confirmCallback;
        rightListener = builder.cancelCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);

        getWindow().setDimAmount(0.6f);

        leftButton = findViewById(R.id.tv_left);
        rightButton = findViewById(R.id.tv_right);
        messageView = findViewById(R.id.tv_msg);
        titleView = findViewById(R.id.tv_title);
        dividerView = findViewById(R.id.line);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        if (StringUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        if (StringUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }

        // An empty label hides its button and the divider, so one missing label leaves no divider.
        // Example: left OK and right null shows a single button without the line.
        if (StringUtils.isEmpty(leftText)) {
            leftButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            leftButton.setText(leftText);
            leftButton.setVisibility(View.VISIBLE);
        }

        if (StringUtils.isEmpty(rightText)) {
            rightButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            rightButton.setText(rightText);
            rightButton.setVisibility(View.VISIBLE);
        }

        // With false, the back key and outside touches do not close it; only the buttons do, and
        // only when their dismiss flag is set.
        setCancelable(cancelable);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_right) {
            // With dismissOnRightClick false the dialog stays open after the callback runs.
            if (dismissOnRightClick) {
                dismiss();
            }
            if (rightListener != null) {
                rightListener.onCancel();
            }
        } else if (view.getId() == R.id.tv_left) {
            if (dismissOnLeftClick) {
                dismiss();
            }
            if (leftListener != null) {
                leftListener.onConfirm();
            }
        }
    }

    public interface Callback {
        public void onConfirm();
    }

    /**
     * Adds no methods, so an OnConfirmListener can be passed wherever a Callback is expected.
     */
    public interface OnConfirmListener extends Callback {
    }

    /**
     * Hides DialogInterface.OnCancelListener inherited through Dialog, so here the name means this
     * interface; it runs only on right-button clicks, not on back press.
     */
    public interface OnCancelListener {
        public void onCancel();
    }

    /**
     * Fields are public and set directly. build() copies them, so changes made after build() do
     * not affect that dialog.
     */
    public final static class Builder {
        public Context context;
        public String title;
        public String message;
        public String confirmText;
        public String cancelText;
        public OnCancelListener cancelCallback;
        public Callback confirmCallback;
        public boolean cancelable;
        public boolean dismissOnRightClick = true;
        public boolean dismissOnLeftClick = true;

        public Builder(Context context) {
            this.context = context;
        }

        public CommonDialog build() {
            return new CommonDialog(this);
        }
    }
}
