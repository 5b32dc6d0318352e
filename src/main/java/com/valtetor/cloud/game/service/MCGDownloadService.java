/*
 * Bound service that owns the APK download: DownloadBinder hands clients this instance so they
 * call startDownload, stopDownload and resetSpeed directly. startDownload loads throttle settings
 * from UserInfoStore, then gives the DownloadModel a callback that, once invoked, attaches a
 * DownloadEventHandler to the shared DownloadManager and starts the transfer. Speed is changed
 * only through DownloadManager.setSpeed. onCreate registers with StatsReporter and a connectivity
 * receiver, and onDestroy undoes both.
 */
package com.valtetor.cloud.game.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.receiver.NetworkChangeReceiver;

import app.api.EventReporter;
import app.download.DownloadCallback;
import app.zennorio.model.DownloadModel;
import app.zennorio.model.NetworkReceiverHolder;
import app.notify.DownloadEventHandler;
import app.notify.DownloadManager;
import app.userinfo.UserInfoStore;
import lib.android.utils.common.Logger;
import lib.android.utils.common.StatsReporter;
import lib.android.utils.common.StringUtils;

import com.netease.skywd.gmc.R;

import java.util.Timer;

public class MCGDownloadService extends Service {

    public DownloadBinder binder = new DownloadBinder();


    /**
     * Returned by onBind; getService exposes the outer service so bound clients share its state.
     */
    public class DownloadBinder extends Binder {
        public MCGDownloadService getService() {
            return MCGDownloadService.this;
        }
    }

    /**
     * Created lazily by startDownload and reused on later calls; stopDownload cancels its retry
     * timer.
     */
    public DownloadModel downloader;
    public long currentSpeed = 0;//当前速度
    public int retryCount;
    /** 本次下载的触发类型（校验失败时按它重新提示） */
    public int downloadType;

    /**
     * startDownload overwrites this from user info, using 0 when user info is absent, so 100 holds
     * only until the first call.
     */
    public long downloadDelay = 100;
    public Timer timer;
    public long lastLatency;

    /**
     * Assigned in startDownload from DownloadManager.getInstance; null until then, which
     * stopDownload and resetSpeed check before use.
     */
    public DownloadManager downloadManager;

    /**
     * 下载速度控制参数
     */
    public long initSpeed;
    /**
     * startDownload multiplies each user-info value by 1024, so a configured 200 becomes 204800,
     * and missing user info gives 0.
     */
    public long minSpeed;
    public long addSpeed;
    public long subSpeed;
    public long maxSpeed;

    /**
     * 开始下载
     */
    public void startDownload(boolean fullSpeed) {

        // Unsupported devices only report event 1044; speeds stay unchanged and downloadManager is
        // not assigned.
        if(MicroApp.instance.isDeviceUnsupported()){
            EventReporter.reportEvent(1044);
            return;
        }

        downloadManager = DownloadManager.getInstance();
        downloadDelay = UserInfoStore.instance.userInfo == null ? 0L : UserInfoStore.instance.userInfo.getDownloadDelay();
        initSpeed = 1024L * (UserInfoStore.instance.userInfo == null ? 0L : UserInfoStore.instance.userInfo.getDownloadInitSpeed());
        minSpeed = 1024L * (UserInfoStore.instance.userInfo == null ? 0L : UserInfoStore.instance.userInfo.getDownloadMinSpeed());
        addSpeed = 1024L * (UserInfoStore.instance.userInfo == null ? 0L : UserInfoStore.instance.userInfo.getDownloadAddSpeed());
        subSpeed = 1024L * (UserInfoStore.instance.userInfo == null ? 0L : UserInfoStore.instance.userInfo.getDownloadSubSpeed());
        maxSpeed = 1024L * (UserInfoStore.instance.userInfo == null ? 0L : UserInfoStore.instance.userInfo.getDownloadMaxSpeed());

        // currentSpeed only records the chosen value here; this method never passes it to
        // downloadManager.
        currentSpeed = initSpeed;

        // resetSpeed runs after currentSpeed was set from initSpeed, so a reset overrides the
        // initial speed with 0, which lifts the speed limit.
        if (fullSpeed) {
            resetSpeed();
        }

        if (downloader == null) {
            downloader = new DownloadModel();
        }

        // Returns before the callback is wired, so without user info no transfer begins; a later
        // call, such as from receiverNetChange, can retry.
        if (UserInfoStore.instance.userInfo == null) {
            Logger.log(Log.DEBUG, "--MCGDownloadService", "api userinfo 还未到");
            return;
        }
        // The model only decides when to begin; the transfer itself runs in downloadManager, from
        // getDownloadUrl rather than the primary URL given to the model.
        downloader.downloadCallback = new DownloadCallback() {
            @Override
            public void beginDownload() {
                downloadManager.listener = new DownloadEventHandler(MCGDownloadService.this);
                downloadManager.startDownload(UserInfoStore.instance.getDownloadUrl());
            }
        };
        // Skipped when the APK is already downloaded, so this call then does not start the model
        // at all.
        if(!MicroApp.instance.isApkDownloaded()) {
            downloader.startDownload(UserInfoStore.instance.getDownloadUrlPrimary());
        }
    }


    /**
     * 继承{@link Service}要实现的方法
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger.log(Log.DEBUG, "--MCGDownloadService", "--onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(Log.DEBUG, "--MCGDownloadService", "--onCreate");

        StatsReporter.Holder.INSTANCE.register(this);

        if (networkModel == null) {
            networkModel = new NetworkReceiverHolder();
        }

        if (networkModel.networkReceiver == null) {
            networkModel.networkReceiver = new NetworkChangeReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver registered here only logs and posts network_change; it does not call back
        // into this service.
        registerReceiver(networkModel.networkReceiver, filter);
        Logger.log(Log.DEBUG, "--NetworkChangeModel", "注册网络监听广播");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(Log.DEBUG, "--MCGDownloadService", "--onDestroy");
        StatsReporter.Holder.INSTANCE.unregister(this);

        // A java.util.Timer thread keeps running after the service is destroyed unless cancelled.
        if (timer != null) {
            timer.cancel();
        }

        // Guarded because unregisterReceiver throws IllegalArgumentException for a receiver that
        // was never registered.
        if (networkModel != null && networkModel.networkReceiver != null) {

            unregisterReceiver(networkModel.networkReceiver);
            Logger.log(Log.DEBUG, "--NetworkChangeModel", "注销网络监听广播");
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log(Log.DEBUG, "--MCGDownloadService", "--onStartCommand");

        return super.onStartCommand(intent, flags, startId);
    }

    public NetworkReceiverHolder networkModel;

    /**
     * 网络变化时按需重新开始下载
     */
    public void receiverNetChange() {
        Logger.log(Log.DEBUG, "--MCGDownloadService", "receiverNetChange");

        // True only when user info exists and reports more than 0 remaining plays.
        boolean isPlaying = (UserInfoStore.instance.userInfo != null && UserInfoStore.instance.userInfo.getPlayRemainCount() > 0);
        // Restarts at full speed unless the user can still play and no download was started or
        // requested. Example: remaining count 2, remaining time 30 and both flags false only logs;
        // remaining time 0 restarts.
        if ((!isPlaying || UserInfoStore.instance.getPlayRemainTime() <= 0) ||
                MicroApp.instance.downloadStarted || MicroApp.instance.downloadRequested) {
            Logger.log(Log.DEBUG, "--MCGDownloadService", "receiverNetChange start download");
            startDownload(true);
        } else {
            Logger.log(Log.DEBUG, "--MCGDownloadService", "receiverNetChange. but not start play.");
        }
    }

    /**
     * 停止下载：限速为 1 B/s（每毫秒限额 speed/1000 取整为 0，下载线程每次读 0 字节），线程和连接保留；
     * 再设速度（回到前台时设初始速度）即继续下载
     */
    public void stopDownload() {
        // Cancelling and clearing the pending retry keeps it from running after the stop.
        if (downloader != null && downloader.retryTimer != null) {
            downloader.retryTimer.cancel();
            downloader.retryTimer = null;
        }
        if (downloadManager != null) {
            downloadManager.setSpeed(1);
        }
    }

    /**
     * 下载通知的文本
     */
    public NotifyConfig notifyConfig = new NotifyConfig();

    public class NotifyConfig {
        /**
         * Prefers the server's download message and falls back to notify_download_content when it
         * is null or empty.
         */
        public String getContent() {
            String msg = UserInfoStore.instance.userInfo == null ? null : UserInfoStore.instance.userInfo.getDownloadMsg();
            return StringUtils.isEmpty(msg) ? getString(R.string.notify_download_content) : msg;
        }
    }

    /**
     * Does nothing until startDownload has assigned downloadManager.
     */
    public void resetSpeed() {
        if (downloadManager != null) {
            // Both the recorded speed and the manager go to 0, unlike stopDownload, which sets 1
            // to hold the transfer.
            currentSpeed = 0;
            downloadManager.setSpeed(0L);
        }
    }

}
