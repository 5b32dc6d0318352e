package app.ui;

import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.valtetor.cloud.game.widget.CommonDialog;

import app.api.EventReporter;
import app.zennorio.ZennoRioPresenter;

/**
 * @Description 退出弹窗-取消键
 */
public class ExitDialogCancelListener implements CommonDialog.OnCancelListener {

    public final ZennoRioActivity activity;

    @Override
    public void onCancel() {
        ((ZennoRioPresenter) activity.presenter).isDestroyed = false;
        EventReporter.reportEvent(1019);
        ZennoRioActivity host = activity;
        // The view is reset only when the presenter was stopped, so a running session is left as
        // it is.
        if (((ZennoRioPresenter) host.presenter).isStopped) {
            host.showNoInputDialog();
        }
    }

    public ExitDialogCancelListener(ZennoRioActivity activity) {
        this.activity = activity;
    }
}
