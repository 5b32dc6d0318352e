/*
 * Builds the verify-fail notice from string resources with a single retry label and routes that
 * button to a callback held by the subclass.
 */
package com.valtetor.cloud.game.widget;

import android.content.Context;

import com.netease.skywd.gmc.R;

import lib.android.utils.common.StringUtils;

import mcg.game.app.core.util.VerifyFailDialogImpl;

/**
 * The downloaded APK failed its check. Retry runs the callback of the Impl.
 */
public abstract class VerifyFailDialog extends CommonDialog {

    public VerifyFailDialog(Context context) {
        super(builder(context));
        // The instance must be a VerifyFailDialogImpl; its callback is read at click time, so it
        // may be set after construction.
        leftListener = new Callback() {
            @Override
            public void onConfirm() {
                ((VerifyFailDialogImpl) VerifyFailDialog.this).callback.onConfirm();
            }
        };
    }

    private static Builder builder(Context context) {
        Builder builder = new Builder(context);
        builder.title = StringUtils.getString(R.string.dialog_title_note);
        builder.message = StringUtils.getString(R.string.dialog_msg_verify_fail);
        builder.confirmText = StringUtils.getString(R.string.retry);
        return builder;
    }
}
