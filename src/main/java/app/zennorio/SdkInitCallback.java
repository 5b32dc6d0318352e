package app.zennorio;

import android.app.Activity;

import com.privilin.hmcp.widgets.HmcpVideoView;

import cloudsdk.callback.SdkStateListener;

public class SdkInitCallback implements SdkStateListener {

    public final ZennoRioPresenter presenter;
    public final Activity activity;
    public final HmcpVideoView videoView;

    public SdkInitCallback(ZennoRioPresenter presenter, Activity activity, HmcpVideoView videoView) {
        this.presenter = presenter;
        this.activity = activity;
        this.videoView = videoView;
    }

}
