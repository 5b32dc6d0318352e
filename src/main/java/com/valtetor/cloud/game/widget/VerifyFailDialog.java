package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.skywd.gmc.R;

import lib.android.utils.common.StringUtils;

import mcg.game.app.core.util.VerifyFailDialogImpl;

/**
 * The downloaded APK failed its check. Retry runs the callback of the Impl.
 */
public abstract class VerifyFailDialog extends Dialog implements View.OnClickListener {

    public VerifyFailDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        ((VerifyFailDialogImpl) this).callback.onConfirm();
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
        findViewById(R.id.tv_right).setVisibility(View.GONE);
        findViewById(R.id.line).setVisibility(View.GONE);
        titleView.setText(StringUtils.getString(R.string.dialog_title_note));
        messageView.setText(StringUtils.getString(R.string.dialog_msg_verify_fail));
        leftButton.setText(StringUtils.getString(R.string.retry));
        leftButton.setOnClickListener(this);
    }
}
