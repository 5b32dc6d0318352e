package com.valtetor.cloud.game.widget;

import android.content.Context;

import com.netease.skywd.gmc.R;

import lib.android.utils.common.StringUtils;

import mcg.game.app.core.util.ExitClickListener;

/**
 * The app update failed ("md5_fail": the file did not check out, "error": the download failed).
 * Retry runs the callback, exit closes the app.
 */
public class UpdateFailDialog extends CommonDialog {

    public UpdateFailDialog(Context context, String reason, CommonDialog.Callback callback) {
        super(builder(context, reason, callback));
    }

    private static Builder builder(Context context, String reason, CommonDialog.Callback callback) {
        Builder builder = new Builder(context);
        builder.title = StringUtils.getString(R.string.dialog_title_update);
        // Only the exact reason "md5_fail" picks the check message. Any other value, null
        // included, shows the download error.
        builder.message = StringUtils.getString("md5_fail".equals(reason)
                ? R.string.dialog_msg_update_md5_fail : R.string.dialog_msg_update_error);
        builder.confirmText = StringUtils.getString(R.string.retry);
        builder.cancelText = StringUtils.getString(R.string.exit);
        // The caller's callback is the retry action.
        builder.confirmCallback = callback;
        builder.cancelCallback = new ExitClickListener();
        return builder;
    }
}
