/*
 * Handles the exit dialog's confirm button: it clears the presenter's destroyed flag, asks the
 * activity to install the APK, then reports an event.
 */
package app.ui;

import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.valtetor.cloud.game.widget.CommonDialog;

import app.api.EventReporter;

/**
 * @Description 退出弹窗-确认键
 */
public class ExitDialogConfirmListener implements CommonDialog.OnConfirmListener {

    public final ZennoRioActivity activity;

    @Override
    public void onConfirm() {
        activity.presenter.isDestroyed = false;
        activity.installApk();
        EventReporter.reportEvent(1020);
    }

    public ExitDialogConfirmListener(ZennoRioActivity activity) {
        this.activity = activity;
    }
}
