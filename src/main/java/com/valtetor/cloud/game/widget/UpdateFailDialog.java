package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.skywd.gmc.R;

import lib.android.utils.common.StringUtils;

/**
 * The app update failed ("md5_fail": the file did not check out, "error": the download failed).
 * Retry runs the callback, exit closes the app.
 */
public class UpdateFailDialog extends Dialog implements View.OnClickListener {

    public String command;
    public CommonDialog.Callback callback;

    public UpdateFailDialog(Context context, String command, CommonDialog.Callback callback) {
        super(context, R.style.CommonDialog);
        this.command = command;
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        getWindow().setDimAmount(0.6f);
        setCancelable(false);

        TextView titleView = findViewById(R.id.tv_title);
        TextView messageView = findViewById(R.id.tv_msg);
        TextView leftButton = findViewById(R.id.tv_left);
        TextView rightButton = findViewById(R.id.tv_right);
        titleView.setText(StringUtils.getString(R.string.dialog_title_update));
        messageView.setText(StringUtils.getString("md5_fail".equals(command)
                ? R.string.dialog_msg_update_md5_fail : R.string.dialog_msg_update_error));
        leftButton.setText(StringUtils.getString(R.string.retry));
        rightButton.setText(StringUtils.getString(R.string.exit));
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.tv_left) {
            callback.onConfirm();
        } else {
            StringUtils.exitApp();
        }
    }
}
