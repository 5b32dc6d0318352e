package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.skywd.gmc.R;

import lib.android.utils.common.StringUtils;

/**
 * Shown when the stream paused after a long time without input. Continue runs the callback,
 * exit closes the app.
 */
public class LongTimeNoInputDialog extends Dialog implements View.OnClickListener {

    public CommonDialog.Callback callback;

    public LongTimeNoInputDialog(Context context) {
        super(context, R.style.CommonDialog);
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
        titleView.setText(StringUtils.getString(R.string.dialog_title_note));
        messageView.setText(StringUtils.getString(R.string.dialog_msg_no_input));
        leftButton.setText(StringUtils.getString(R.string.dialog_btn_continue_stream));
        rightButton.setText(StringUtils.getString(R.string.dialog_btn_exit));
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.tv_left) {
            if (callback != null) {
                callback.onConfirm();
            }
        } else {
            StringUtils.exitApp();
        }
    }
}
