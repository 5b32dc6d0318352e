/*
 * Builds a CommonDialog from string resources with the note title, the server-busy message and a
 * confirm label only; unlike the retry dialogs it sets no cancel text and no callbacks.
 */
package com.valtetor.cloud.game.widget;

import android.content.Context;

import com.netease.skywd.gmc.R;

import lib.android.utils.common.StringUtils;

/**
 * No free cloud instance: one button that closes the dialog.
 */
public class ServerBusyDialog extends CommonDialog {

    public ServerBusyDialog(Context context) {
        super(builder(context));
    }

    private static Builder builder(Context context) {
        Builder builder = new Builder(context);
        builder.title = StringUtils.getString(R.string.dialog_title_note);
        builder.message = StringUtils.getString(R.string.dialog_msg_server_busy);
        builder.confirmText = StringUtils.getString(R.string.confirm);
        return builder;
    }
}
