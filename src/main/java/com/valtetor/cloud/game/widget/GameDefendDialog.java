/*
 * Non-cancelable dialog whose progress bar follows the APK download and turns into an install
 * button at 100; show first calls DialogManager.dismissAll. onCreate sets the description from
 * user info, then gives unsupported devices an exit action, hides progress when the app is
 * installed, jumps to the install state when the APK is downloaded, and otherwise marks the
 * download as started. receiveDownloadProgress drives the bar and uses lastProgress to keep the
 * text from moving backwards.
 */
package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtetor.cloud.game.MicroApp;
import com.netease.skywd.gmc.R;

import app.dialog.DialogManager;
import app.userinfo.UserInfoStore;
import lib.android.utils.common.Logger;
import lib.android.utils.common.StatsReporter;
import lib.android.utils.common.StringUtils;

public class GameDefendDialog extends Dialog{

    public RelativeLayout progressView;
    public TextView progressText;
    public ProgressBar progressBar;
    /**
     * Highest progress shown in the text so far; starts at 0 and is never lowered.
     */
    public int lastProgress;

    public GameDefendDialog(Context context) {
        super(context,R.style.CommonDialog);
    }

    @Override
    public void show() {
        DialogManager.dismissAll();
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        StatsReporter.Holder.INSTANCE.unregister(this);
    }

    /**
     * 收到下载进度改变, 更新dialog内容
     */
    public void receiveDownloadProgress(int progress) {
        Logger.debug("--GameDefendDialog progress=" + progress + ", lastProgress=" + lastProgress);
        // Before onCreate the bar is null and the update is ignored entirely, a 100 included.
        if (progressBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The animated overload needs API 24 (N); older versions set the value directly.
                progressBar.setProgress(progress, true);
            } else {
                progressBar.setProgress(progress);
            }
            // Read before lastProgress changes below, so it reflects earlier calls only.
            boolean reachedBefore = lastProgress == 100;
            // The bar follows every value, but the text only moves forward. Example: lastProgress
            // 60 then 55 sets the bar to 55 and keeps the text at 60%.
            if(progress >= lastProgress) {
                lastProgress = progress;
                progressText.setText(StringUtils.getString(R.string.dialog_update_progress, new Object[]{progress + "%"}));
            }
            // Only the first update of 100 calls showInstallButton, so install_apk is posted once.
            if (progress == 100 && !reachedBefore) {
                showInstallButton();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_game_defend);
        StatsReporter.Holder.INSTANCE.register(this);
        getWindow().setDimAmount(0.6f);
        setCancelable(false);

        TextView messageView;
        messageView = findViewById(R.id.tv_msg);
        progressView = findViewById(R.id.progress_view);
        View lineView = findViewById(R.id.line_view);
        progressText = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.progress_bar);
        progressText.setText(StringUtils.getString(R.string.dialog_update_progress, new Object[]{"0%"}));

        // The bundled default text is used when user info is absent or its description is empty.
        String defendDesc = UserInfoStore.instance.userInfo == null ? "" : UserInfoStore.instance.userInfo.getGameDefendDesc();

        CharSequence message = !TextUtils.isEmpty(defendDesc)
                ? defendDesc : StringUtils.getString(R.string.dialog_title_game_defend_default_desc);
        messageView.setText(message);

        // The progress label becomes an exit action, and download state is left untouched.
        if (MicroApp.instance.isDeviceUnsupported()) {
            progressText.setText("退出");
            messageView.setVisibility(View.GONE);
            progressText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StringUtils.exitApp();
                }
            });
        }
        else {
            boolean downloaded = MicroApp.instance.isApkDownloaded();
            if (MicroApp.instance.isInstalled()) {//如果已经安装过了
                // INVISIBLE keeps the divider's space while hiding it.
                progressView.setVisibility(View.GONE);
                lineView.setVisibility(View.INVISIBLE);
            } else if (downloaded) {//如果已经下载过了
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(100, true);
                } else {
                    progressBar.setProgress(100);
                }
                showInstallButton();
            } else {
                app.api.EventReporter.reportEvent(1007);
                // This flag makes MCGDownloadService.receiverNetChange call startDownload whenever
                // it runs.
                MicroApp.instance.downloadStarted = true;
            }
        }
    }

    /**
     * 更新为安装apk的状态
     */
    public final void showInstallButton() {
        // The listener is set on the whole progress view and installs from the local path of the
        // download URL; install_apk is posted on each call.
        progressText.setText(StringUtils.getString(R.string.dialog_btn_install_apk));
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.installApk(StringUtils.toLocalPath(UserInfoStore.instance.getDownloadUrl()));
            }
        });

        StatsReporter.post("install_apk");
    }
}
