/*
 * Receives SDK state results and hands each one to a SdkInitTask, along with the presenter,
 * activity and video view, to run on the activity's main thread.
 */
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

    // sdk 回调在子线程，交给主线程处理
    @Override
    public void onResult(int actionCode, int resultCode, String data) {
        // Posting keeps presenter state and view calls on the UI thread.
        activity.runOnUiThread(new SdkInitTask(this, actionCode, resultCode, data));
    }

}
