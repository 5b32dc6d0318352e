package com.privilin.hmcp.widgets;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.listeners.CloudOperationListener;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnSendMessageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the streaming client's player view. A plain stand-in: there is no stream and no server. play()
 * makes a cloud id and reports the first frame; the lifecycle calls only record state; messages and file
 * transfers are answered at once on the main looper.
 */
public class HmcpVideoView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HmcpPlayerListener playerListener;
    public CloudOperationListener cloudOperationListener;
    /** The last stream statistics sample; null until one exists (tests may set it). */
    public VideoDelayInfo videoDelayInfo;
    public UserInfo userInfo;
    public String configInfo;
    public Bundle playBundle;
    public String resolutionId = "2";
    public boolean playing;
    public boolean paused;
    public boolean stopped;
    public boolean released;
    public boolean destroyed;
    public int restartCount;
    /** Messages sent to the game, in order. */
    public final List<String> sentMessages = new ArrayList<>();

    public HmcpVideoView(Context context) {
        super(context);
    }

    public HmcpVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHmcpPlayerListener(HmcpPlayerListener listener) {
        this.playerListener = listener;
    }

    public void setCloudOperationListener(CloudOperationListener listener) {
        this.cloudOperationListener = listener;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setConfigInfo(String configInfo) {
        this.configInfo = configInfo;
    }

    /** Starts a stream: a new cloud id (HmcpManager.getCloudId()), then the first frame on the main looper. */
    public void play(Bundle bundle) {
        playBundle = bundle;
        CountlyUtil.mCloudID = UUID.randomUUID().toString().replace("-", "");
        playing = true;
        released = false;
        paused = false;
        postStatus(HmcpPlayerListener.STATUS_FIRST_FRAME, 0, null);
    }

    /** Resumes a stream that paused (e.g. after no input); reports it resumed when a stream exists. */
    public void startPlay() {
        if (playBundle == null || released) {
            return;
        }
        playing = true;
        postStatus(HmcpPlayerListener.STATUS_RESUMED, 0, null);
    }

    public void release() {
        playing = false;
        released = true;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public void onStart() {
        stopped = false;
    }

    public void onStop() {
        stopped = true;
    }

    public void onRestart(int delay) {
        restartCount++;
    }

    public void onDestroy() {
        destroyed = true;
    }

    public void sendMessage(final String msg, MessageType type, final OnSendMessageListener listener) {
        sentMessages.add(msg);
        final String mid = String.valueOf(sentMessages.size());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.result(true, mid);
                }
            }
        });
    }

    /** Fetches a file from the cloud instance: succeeds while a stream exists, else an error. */
    public void download(CloudFile file) {
        answerTransfer(CloudOperation.DOWNLOAD, file);
    }

    /** Sends a local file to the cloud instance: succeeds while a stream exists, else an error. */
    public void upload(CloudFile file) {
        answerTransfer(CloudOperation.UPLOAD, file);
    }

    private void answerTransfer(final CloudOperation type, final CloudFile file) {
        final boolean ok = playing && !TextUtils.isEmpty(CountlyUtil.mCloudID);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cloudOperationListener == null) {
                    return;
                }
                if (ok) {
                    cloudOperationListener.onSuccess(type, file);
                } else {
                    cloudOperationListener.onError(type, "no stream");
                }
            }
        });
    }

    /** The picture qualities; the current one is marked defaultChoice "1". */
    public List<ResolutionInfo> getResolutionList() {
        List<ResolutionInfo> list = new ArrayList<>();
        list.add(new ResolutionInfo("1", "标清", "1".equals(resolutionId) ? "1" : "0"));
        list.add(new ResolutionInfo("2", "高清", "2".equals(resolutionId) ? "1" : "0"));
        list.add(new ResolutionInfo("3", "超清", "3".equals(resolutionId) ? "1" : "0"));
        return list;
    }

    public void onSwitchResolution(ResolutionInfo info) {
        resolutionId = info.id;
    }

    public VideoDelayInfo getClockDiffVideoLatencyInfo() {
        return videoDelayInfo;
    }

    private void postStatus(final int status, final long value, final String data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playerListener != null) {
                    playerListener.onPlayStatus(status, value, data);
                }
            }
        });
    }
}
