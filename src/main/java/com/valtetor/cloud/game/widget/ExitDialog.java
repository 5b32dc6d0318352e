/*
 * Abstract non-cancelable exit dialog that doubles as a download progress view. onCreate picks
 * download wording or plain exit wording, and receiveDownloadProgress rewrites the message and, at
 * 100, dismisses and moves on to installing. The left button reports 2009, dismisses and runs the
 * confirm callback of DialogManager.ExitDialogImpl; the right reports 2008 and only dismisses.
 * StatsReporter registration spans onCreate to dismiss.
 */
package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.skywd.gmc.R;

import app.api.EventReporter;
import app.dialog.DialogManager;
import app.userinfo.UserInfoStore;
import lib.android.utils.common.FileHelper;
import lib.android.utils.common.StatsReporter;
import lib.android.utils.common.StringUtils;

public abstract class ExitDialog extends Dialog implements View.OnClickListener {

    public TextView titleView;
    public TextView messageView;
    public TextView leftButton;
    public TextView rightButton;

    public ExitDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    /**
     * 收到下载进度改变, 更新dialog内容或退出dialog
     */
    public void receiveDownloadProgress(int progress) {
        // messageView is null until onCreate, so earlier updates drop the text, yet a 100 still
        // dismisses and runs the install step.
        if (messageView != null) {
            messageView.setText(StringUtils.getString(R.string.dialog_msg_downloading, new Object[]{progress + "%"}));
        }
        if (progress == 100) {
            dismiss();
            // No earlier 100 is tracked, so each call with 100 repeats the dismissal and either
            // posts install_apk or shows the install prompt.
            if (UserInfoStore.instance.isAutomaticInstall()) {
                StatsReporter.post("install_apk");
            } else {
                DialogManager.showInstallPrompt();
            }
        }
    }

    @Override
    public void show() {
        // Posted on every show, before the window appears.
        StatsReporter.Holder.INSTANCE.send("start_download", 4);
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        StatsReporter.Holder.INSTANCE.unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                EventReporter.reportEvent(2009);
                // Dismisses before the callback; the cast after this throws ClassCastException
                // unless the instance is a DialogManager.ExitDialogImpl.
                dismiss();
                ( (DialogManager.ExitDialogImpl) this).callback.onConfirm();
                break;
            case R.id.tv_right:
                EventReporter.reportEvent(2008);
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        StatsReporter.Holder.INSTANCE.register(this);
        getWindow().setDimAmount(0.6f);
        setCancelable(false);

        titleView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_msg);
        leftButton = findViewById(R.id.tv_left);
        rightButton = findViewById(R.id.tv_right);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // Download wording is used when the download action is not the default or the APK already
        // exists at the local path of the download URL.
        if (!UserInfoStore.instance.isDownloadActionDefault() ||
                FileHelper.exists(StringUtils.toLocalPath(UserInfoStore.instance.getDownloadUrl()))) {
            titleView.setText(StringUtils.getString(R.string.dialog_title_downloading));
            leftButton.setText(StringUtils.getString(R.string.exit));
            rightButton.setText(StringUtils.getString(R.string.cancel));
        } else {
            titleView.setText("确认退出吗？");
            leftButton.setText("残忍退出");
            rightButton.setText("再玩一会");
        }
    }

}
