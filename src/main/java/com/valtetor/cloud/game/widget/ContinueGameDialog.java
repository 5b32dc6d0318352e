/*
 * Abstract non-cancelable dialog whose two choices depend on whether the game app is installed.
 * onCreate reads MicroApp's installed state once into installed and sets the wording, and onClick
 * uses the same flag. The left button bumps a per-state counter in Prefs, runs the confirm
 * callback of ContinueGameDialogImpl and dismisses. The right button launches the installed app or
 * installs the downloaded APK and leaves the dialog open. StatsReporter registration spans
 * onCreate to dismiss.
 */
package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valtetor.cloud.game.MicroApp;
import com.netease.skywd.gmc.R;

import app.api.EventReporter;
import app.dialog.ContinueGameDialogImpl;
import app.userinfo.UserInfoStore;
import lib.android.utils.common.Prefs;
import lib.android.utils.common.StatsReporter;
import lib.android.utils.common.StringUtils;

public abstract class ContinueGameDialog extends Dialog implements View.OnClickListener {

    public TextView titleView;
    public TextView messageView;
    public TextView leftButton;
    public TextView rightButton;

    /**
     * Captured once in onCreate, so installing while the dialog is open does not switch the branch
     * that clicks take.
     */
    public boolean installed;

    public ContinueGameDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        StatsReporter.Holder.INSTANCE.unregister(this);
    }

    @Override
    public void onClick(View v) {
        Prefs prefs;
        switch (v.getId()) {
            case R.id.tv_left:
                prefs = Prefs.getInstance();
                // Both counters are read, but only the current state's is incremented and written.
                // Example: not installed with a stored 2 writes 3 to
                // sp_downloaded_show_guide_count.
                int sp_installed_show_guide_count = prefs.getInt("sp_installed_show_guide_count", 0);
                int sp_downloaded_show_guide_count = prefs.getInt("sp_downloaded_show_guide_count", 0);
                if (installed) {
                    sp_installed_show_guide_count++;
                    prefs.putInt("sp_installed_show_guide_count", sp_installed_show_guide_count);
                } else {
                    sp_downloaded_show_guide_count++;
                    prefs.putInt("sp_downloaded_show_guide_count", sp_downloaded_show_guide_count);
                }
                ( (ContinueGameDialogImpl) this).callback.onConfirm();
                // The cast before this line throws ClassCastException unless the instance is a
                // ContinueGameDialogImpl; the callback runs before dismissal.
                dismiss();
                break;
            case R.id.tv_right:
                if (installed) {
                    StringUtils.launchApp(UserInfoStore.instance.getPackageName());
                } else {
                    // Event 1001 is reported only on the install path, before the installer opens
                    // for the local copy of the download URL.
                    EventReporter.reportEvent(1001);
                    StringUtils.installApk(StringUtils.toLocalPath(UserInfoStore.instance.getDownloadUrl()));
                }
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

        installed = MicroApp.instance.isInstalled();

        if (installed) {
            // The installed state blanks the title and puts the text in the message.
            titleView.setText("");
            messageView.setText(StringUtils.getString(R.string.dialog_title_continue_game_installed));
            leftButton.setText(StringUtils.getString(R.string.dialog_btn_continue_play));
            rightButton.setText(StringUtils.getString(R.string.confirm));
        } else {
            titleView.setText(StringUtils.getString(R.string.dialog_title_install));
            messageView.setText(StringUtils.getString(R.string.dialog_exit_desc));
            leftButton.setText(StringUtils.getString(R.string.dialog_btn_continue_game));
            rightButton.setText(StringUtils.getString(R.string.dialog_btn_install_apk));
        }
    }
}
