/*
 * Shows the network-lost notice with a single exit button, driven by StatsReporter. onCreate
 * builds the view and registers the dialog, net_unavailable_progress events arrive in
 * receiveNetUnavailableProgress, and dismiss unregisters it. The exit click needs the instance to
 * be a NetUnavailableDialogImpl, whose callback it runs.
 */
package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.skywd.gmc.R;

import lib.android.utils.common.StatsReporter;
import lib.android.utils.common.StringUtils;

import mcg.game.app.core.util.NetUnavailableDialogImpl;

/**
 * Shown while the network is lost: counts down the seconds the stream waits for it, closes when
 * the count reaches 0 (network back or waiting over). Exit runs the callback of the Impl.
 */
public abstract class NetUnavailableDialog extends Dialog implements View.OnClickListener {

    public TextView messageView;

    public NetUnavailableDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    /**
     * 收到网络恢复倒计时, 更新秒数或关闭dialog
     */
    public void receiveNetUnavailableProgress(int seconds) {
        // Zero or a negative count closes the dialog; for example 3, 2, 1 update the text and then
        // 0 dismisses.
        if (seconds <= 0) {
            dismiss();
            return;
        }
        // Null until onCreate has run, so counts that arrive earlier are dropped.
        if (messageView != null) {
            messageView.setText(StringUtils.getString(R.string.dialog_msg_net_unavailable, new Object[]{seconds}));
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        StatsReporter.Holder.INSTANCE.unregister(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed and unregistered first, then the callback runs.
        dismiss();
        ((NetUnavailableDialogImpl) this).callback.onConfirm();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        StatsReporter.Holder.INSTANCE.register(this);
        getWindow().setDimAmount(0.6f);
        // Back and outside taps cannot close it; only the countdown or the button does.
        setCancelable(false);

        TextView titleView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_msg);
        TextView leftButton = findViewById(R.id.tv_left);
        // The right button and its divider are hidden, leaving the left button as the only action.
        findViewById(R.id.tv_right).setVisibility(View.GONE);
        findViewById(R.id.line).setVisibility(View.GONE);
        titleView.setText(StringUtils.getString(R.string.dialog_title_note));
        messageView.setText(StringUtils.getString(R.string.check_network));
        leftButton.setText(StringUtils.getString(R.string.dialog_btn_exit));
        leftButton.setOnClickListener(this);
    }
}
