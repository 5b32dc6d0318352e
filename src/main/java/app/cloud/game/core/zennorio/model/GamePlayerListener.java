/*
 * Receives the streaming player's callbacks and turns them into view, presenter and session-model
 * updates. Each callback first checks that the presenter still has a view, then casts that view to
 * the game activity to call the activity's own methods. Status codes drive loading, latency, pause
 * and network-loss handling; a stop code is forwarded to the video event handler, and a login
 * request answers the game with the config JSON. Messages are dispatched by type, and errors
 * become an error dialog.
 */
package app.cloud.game.core.zennorio.model;

import android.util.Log;

import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.widgets.HmcpVideoView;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.ui.ZennoRioActivity;

import app.download.view.DownloadView;
import app.zennorio.VideoEventHandler;
import app.zennorio.ZennoRioPresenter;
import app.zennorio.model.NetUnavailableTimer;
import app.zennorio.model.ZennoRioModel;
import lib.android.utils.common.Logger;

/**
 * Routes the stream's statuses, the game's messages and the stream errors to the activity, the
 * presenter and the session model.
 */
public class GamePlayerListener implements HmcpPlayerListener {
    /**
     * Session state: owns the net-loss countdown timer and builds and sends cloud messages.
     */
    public final ZennoRioModel model;
    /**
     * The stream view that the config message is sent through.
     */
    public final HmcpVideoView videoView;
    /**
     * Gives access to the presenter and receives stop events.
     */
    public final VideoEventHandler handler;

    public GamePlayerListener(ZennoRioModel model, HmcpVideoView videoView, VideoEventHandler handler) {
        this.model = model;
        this.videoView = videoView;
        this.handler = handler;
    }

    @Override
    public void onPlayStatus(int status, long value, String data) {
        ZennoRioPresenter presenter = handler.presenter;
        // After the activity is destroyed there is no view to drive.
        if (presenter.isDetached()) return;
        DownloadView view = presenter.view;
        // Assumes the presenter's view is the game activity; any other view type would throw
        // ClassCastException here.
        ZennoRioActivity activity = (ZennoRioActivity) view;
        switch (status) {
            case STATUS_FIRST_FRAME:
                // Stores the cloud id app-wide as soon as the first frame arrives, before the
                // loading view is hidden.
                MicroApp.instance.cid = HmcpManager.getInstance().getCloudId();
                view.hideLoading();
                view.onShowGameFirstFrame();
                break;
            case STATUS_STATS:
                activity.receiveZennoRioLatency(value);
                break;
            case STATUS_RESUMED:
                // 恢复游戏后继续下载，并上传待上传的图片
                presenter.isStopped = false;
                view.hideLoading();
                view.uploadPendingPicture();
                break;
            case STATUS_SERVER_BUSY:
                activity.serverBusy();
                break;
            case STATUS_NO_INPUT:
                // Marks the presenter stopped before showing the no-input dialog; STATUS_RESUMED
                // clears the flag again.
                presenter.isStopped = true;
                view.showNoInputDialog();
                break;
            case STATUS_NET_LOST:
                // A 30 s countdown, shown by the net-unavailable dialog through
                // "net_unavailable_progress".
                model.cancelProgressTimer();
                model.progressTimer = new NetUnavailableTimer(model, 30000L, 1000L).start();
                model.progressShown = true;
                view.showNetUnavailableDialog();
                break;
            case STATUS_NET_BACK:
                // Only stops the countdown; nothing here closes the net-unavailable dialog or
                // resets progressShown.
                model.cancelProgressTimer();
                break;
            case STATUS_NET_STATE_POOL:
                activity.receiveNetStatePool();
                break;
            case STATUS_STOP:
                // The stop reason arrives in value and is narrowed to int for the event handler.
                handler.onEvent((int) value);
                break;
            case STATUS_LOGIN_REQUEST:
                // The config carries the login and pay switches and, now that the stream runs, the cid.
                model.sendCloudMessage(videoView, model.buildConfigJson());
                break;
            default:
                // Any other status is only logged, together with its data string.
                Logger.log(Log.DEBUG, "--GamePlayerListener", "--onPlayStatus " + status + " " + data);
                break;
        }
    }

    @Override
    public void onMessage(MessageType type, String payload) {
        // Message types other than pay, screen capture and upload are ignored.
        if (handler.presenter.isDetached()) return;
        ZennoRioActivity activity = (ZennoRioActivity) handler.presenter.view;
        if (type == MessageType.PAY_TYPE) {
            activity.receivePay(payload);
        } else if (type == MessageType.SCREEN_CAP_TYPE) {
            activity.saveScreenCap(payload);
        } else if (type == MessageType.UPLOAD_TYPE) {
            activity.uploadPic();
        }
    }

    @Override
    public void onError(int errorType, String errorMsg) {
        // Logged before the detached check, so errors are recorded even after the activity is
        // gone.
        Logger.log(Log.DEBUG, "--GamePlayerListener", "--onError " + errorType + " " + errorMsg);
        if (handler.presenter.isDetached()) return;
        handler.presenter.view.showErrorDialog(errorType);
    }
}
