package app.ui;

import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.valtetor.cloud.game.widget.CommonDialog;

import app.api.EventReporter;

/**
 * @Description 退出弹窗-取消键
 */
public class ExitDialogCancelListener implements CommonDialog.OnCancelListener {

    public final ZennoRioActivity activity;

    @Override
    public void onCancel() {
        activity.presenter.isDestroyed = false;
        EventReporter.reportEvent(1019);
        // The no-input dialog is shown only when the presenter was stopped, so a running session is
        // left as it is.
        if (activity.presenter.isStopped) {
            activity.showNoInputDialog();
        }
    }

    public ExitDialogCancelListener(ZennoRioActivity activity) {
        this.activity = activity;
    }
}
