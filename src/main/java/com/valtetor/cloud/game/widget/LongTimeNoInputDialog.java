package com.valtetor.cloud.game.widget;

import android.content.Context;

import com.netease.skywd.gmc.R;

import lib.android.utils.common.StringUtils;

import mcg.game.app.core.util.ExitClickListener;

/**
 * Shown when the stream paused after a long time without input. Continue runs the callback,
 * exit closes the app.
 */
public class LongTimeNoInputDialog extends CommonDialog {

    public CommonDialog.Callback callback;

    public LongTimeNoInputDialog(Context context) {
        super(builder(context));
        // the caller sets callback after construction
        leftListener = new Callback() {
            @Override
            public void onConfirm() {
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        };
    }

    private static Builder builder(Context context) {
        Builder builder = new Builder(context);
        builder.title = StringUtils.getString(R.string.dialog_title_note);
        builder.message = StringUtils.getString(R.string.dialog_msg_no_input);
        builder.confirmText = StringUtils.getString(R.string.dialog_btn_continue_stream);
        builder.cancelText = StringUtils.getString(R.string.dialog_btn_exit);
        // The cancel side is the exit button.
        builder.cancelCallback = new ExitClickListener();
        return builder;
    }
}
