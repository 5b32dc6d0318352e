/*
 * Shows download progress for the app update, driven through StatsReporter. onCreate inflates the
 * view and registers the dialog, update_progress events reach receiveUpdateProgress, and dismiss
 * unregisters it.
 */
package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.skywd.gmc.R;

import lib.android.utils.common.StatsReporter;
import lib.android.utils.common.StringUtils;

/**
 * Non-cancellable progress of the app update download; apkPath is the APK being written.
 */
public class UpdateDialog extends Dialog {

    public String apkPath;
    public ProgressBar progressBar;
    public TextView progressText;

    public UpdateDialog(Context context, String apkPath) {
        super(context, R.style.CommonDialog);
        this.apkPath = apkPath;
    }

    /**
     * 收到更新下载进度, 更新dialog内容
     */
    public void receiveUpdateProgress(int progress) {
        // The views exist only after onCreate, so progress sent before the dialog is shown is
        // dropped; for example, 37 sets the bar to 37 and formats "37%" into the progress string.
        if (progressBar != null) {
            progressBar.setProgress(progress);
            progressText.setText(StringUtils.getString(R.string.dialog_update_progress, new Object[]{progress + "%"}));
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregistered here, so later update_progress events no longer reach a closed dialog.
        StatsReporter.Holder.INSTANCE.unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_game_defend);
        StatsReporter.Holder.INSTANCE.register(this);
        getWindow().setDimAmount(0.6f);
        // Back and outside taps cannot close it.
        setCancelable(false);

        TextView titleView = findViewById(R.id.tv_title);
        TextView messageView = findViewById(R.id.tv_msg);
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.tv_progress);
        titleView.setText(StringUtils.getString(R.string.dialog_title_update));
        messageView.setText(StringUtils.getString(R.string.dialog_msg_update));
        // Shows 0% until the first event arrives.
        progressText.setText(StringUtils.getString(R.string.dialog_update_progress, new Object[]{"0%"}));
        findViewById(R.id.progress_view).setClickable(false);
    }
}
