/*
 * Reacts to a video event that ends the cloud session. It uploads play history, releases the video
 * view and hides loading, then shows either an install prompt or the play-end screen.
 */
package app.zennorio;

import com.privilin.hmcp.widgets.HmcpVideoView;
import com.valtetor.cloud.game.MicroApp;

import app.callback.VideoEventListener;

/**
 * 处理 Video Event
 */
public class VideoEventHandler
        implements VideoEventListener {

    public final ZennoRioPresenter presenter;
    public final HmcpVideoView videoView;

    public VideoEventHandler(ZennoRioPresenter presenter, HmcpVideoView videoView) {
        this.presenter = presenter;
        this.videoView = videoView;
    }

    @Override
    public void onEvent(int event) {
        // Nothing happens once the presenter is stopped or detached, because the later steps use
        // presenter.view.
        if (presenter.isStopped) return;
        if (presenter.isDetached()) return;
        presenter.uploadGameHistory();
        if (videoView != null) {
            videoView.release();
        }
        presenter.view.hideLoading();
        boolean needInstall = MicroApp.instance.needInstall();
        // Event 15 goes through showLaunchResult, whose dialog can also offer launching the
        // installed game.
        if (event == 15) {
            ZennoRioPresenter.showLaunchResult(presenter, needInstall);
            return;
        }
        if (needInstall) {
            presenter.view.showInstallDialog();
        } else {
            presenter.view.showPlayEnd();
        }
    }
}
