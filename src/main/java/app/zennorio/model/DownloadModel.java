/*
 * Checks a download url before starting an apk download, with a backup url and timed retries.
 * startDownload runs checkUrl on a new thread, and checkUrl sends a HEAD request. A 200 leads to
 * onUrlAvailable, which records the url, deletes a local apk whose recorded size no longer
 * matches, and starts the download through downloadCallback if free space is large enough. Any
 * failure goes to onUrlUnavailable, which tries the backup url once and then schedules retries on
 * retryTimer, each restarting from the primary url via startDownload. pingRetryCount, pinging and
 * retryTimer are shared between the worker threads and the timer thread.
 */
package app.zennorio.model;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.mvp.model.entity.UserInfo;
import com.netease.skywd.gmc.R;

import app.api.EventReporter;
import app.base.Model;
import app.download.DownloadCallback;
import app.userinfo.UserInfoStore;
import app.util.NetworkMonitor;
import lib.android.utils.common.StatsReporter;
import e.c.a.b.h;
import lib.android.utils.common.Logger;
import lib.android.utils.common.StringUtils;
import lib.util.UrlUtils;
import lib.android.utils.common.Prefs;
import lib.android.utils.common.ToastHelper;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadModel implements Model {
    /**
     * Number of the next retry, starting at 1. Example: with a retry count of 3, failures at 1, 2
     * and 3 schedule retries and push it to 4; the next failure gives up and resets it to 1.
     */
    public int pingRetryCount = 1;
    /**
     * True from the moment a retry is scheduled until its task runs, so overlapping failures
     * cannot schedule a second retry.
     */
    public boolean pinging = false;
    /**
     * Created lazily and reused for each retry; it is cancelled and nulled when retrying ends
     * either way.
     */
    public Timer retryTimer;
    /**
     * Must be set before a url check succeeds with enough space, because beginDownload is called
     * on it without a null check.
     */
    public DownloadCallback downloadCallback;

    /**
     * Shows a network hint when offline, otherwise checks the download url on a worker thread.
     */
    public final void startDownload(final String downloadUrl) {
        if (!NetworkMonitor.getInstance().isConnected()) {
            ToastHelper.show(StringUtils.getString(R.string.check_network));
        } else {
            // checkUrl blocks on the HTTP call, so it must not run on the caller's thread. Retries
            // also re-enter here, so being offline at retry time stops the chain with only the
            // toast.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    EventReporter.reportEvent(1046);
                    checkUrl(downloadUrl);
                }
            }).start();
        }
    }

    public final void onUrlAvailable(String downloadUrl) {
        // A usable url ends the ping retries: the count starts over and the retry timer's thread goes.
        this.pingRetryCount = 1;
        if (this.retryTimer != null) {
            this.retryTimer.cancel();
            this.retryTimer = null;
        }
        UserInfoStore store = UserInfoStore.instance;
        store.cachedDownloadUrl = downloadUrl;
        UserInfo userInfo = store.userInfo;
        if (userInfo != null) {
            userInfo.setDownloadUrl(downloadUrl);
            store.setUserInfo(userInfo);
        }

        // Holds a JSON map from download url to the apk size recorded last time.
        String apkSizeMapStr = Prefs.getInstance().getString("sp_apk_size");
        if (StringUtils.isEmpty(apkSizeMapStr)) {
            Logger.log(Log.DEBUG, "--DownloadModel", "--local no download url");
        } else {
            Logger.log(Log.DEBUG, "--DownloadModel", "--local has download url");
            Map apkSizeMap = JSON.parseObject(apkSizeMapStr, Map.class);
            if (apkSizeMap.containsKey(UserInfoStore.instance.getDownloadUrl())) {
                Object localApkSizeObj = apkSizeMap.get(UserInfoStore.instance.getDownloadUrl());

                long localApkSize;
                try {
                    // An unparseable stored size becomes 0, which leads to neither the "newest"
                    // log nor a delete.
                    localApkSize = Long.parseLong(localApkSizeObj.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    localApkSize = 0L;
                }

                // A matching size means the local apk is current. A different non-zero size
                // deletes it; for example, a stored 1000 against a current app size of 1200
                // deletes the apk.
                if (localApkSize == UserInfoStore.instance.getAppSize()) {
                    Logger.log(Log.DEBUG, "--DownloadModel", "--local is newest apk url " + localApkSize);
                } else if (localApkSize != 0L) {
                    Logger.log(Log.DEBUG, "--DownloadModel", "--local is no newest apk url, delete apk");
                    MicroApp.instance.deleteApk();
                }
            } else {
                Logger.log(Log.DEBUG, "--DownloadModel", "--local is no this apk url");
            }
        }

        // Overwrites the map with a single entry, so only the current url's size is kept.
        HashMap<String, Object> urlMap = new HashMap<>();
        urlMap.put(UserInfoStore.instance.getDownloadUrl(), UserInfoStore.instance.getAppSize());
        Prefs.getInstance().putString("sp_apk_size", JSON.toJSONString(urlMap));
        h.b(h.c(StringUtils.toLocalPath(downloadUrl)));
        long remainingSpace = h.e(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "");
        long apkSize = UserInfoStore.instance.getAppSize();
        // Used as the ratio when there is no user info, or when its magnification is empty or not
        // a number.
        double magnification = 2.4D;
        UserInfo userInfoTemp = UserInfoStore.instance.userInfo;
        if (userInfoTemp != null) {
            String magnificationStr = userInfoTemp.getMagnification();
            if (!TextUtils.isEmpty(magnificationStr)) {
                try {
                    magnification = Double.parseDouble(magnificationStr);
                    Logger.debug("--magnification: " + magnification);
                } catch (Exception ignored) {
                }
            }
        }

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        // the free space has to exceed the apk size times the ratio
        double requiredSpace = apkSize * magnification;
        Logger.log(Log.DEBUG, "--DownloadModel", "-- appSize ratio =" + magnification + " ， availableSize== " + remainingSpace / 1024L + " ，  appSize * ratio == " + df.format(requiredSpace / 1024.0D));
        boolean remainingSpaceEnough;
        // The comparison is strict. Example: apkSize 100000 with ratio 2.4 requires 240000.0, so a
        // free space of exactly 240000 is not enough.
        if (remainingSpace > requiredSpace) {
            remainingSpaceEnough = true;
        } else {
            Logger.log(Log.DEBUG, "--DownloadModel", "availableSize not enough =" + remainingSpace);
            EventReporter.reportEvent(1015, String.valueOf(remainingSpace));
            remainingSpaceEnough = false;
        }

        if (remainingSpaceEnough) {
            this.downloadCallback.beginDownload();
        } else {
            Logger.log(Log.DEBUG, "--DownloadModel", "checkDiskSpace noDiskSpace");
            StatsReporter.post("no_disk_space");
        }
    }

    public final void onUrlUnavailable(final String downloadUrl) {
        // Every failed url is reported, including the primary before falling back to the backup.
        EventReporter.reportEvent(1003, downloadUrl);
        // The backup is tried only when it differs from the primary and the primary is the url
        // that failed. A failing backup, or a primary identical to it, goes straight to the retry
        // branch, so the order is primary, backup, then timed retries.
        if (!TextUtils.equals(UserInfoStore.instance.getDownloadUrlPrimary(), UserInfoStore.instance.getDownloadUrlBackup())
                && TextUtils.equals(downloadUrl, UserInfoStore.instance.getDownloadUrlPrimary())) {
            this.checkUrl(UserInfoStore.instance.getDownloadUrlBackup());
        } else {
            // A retry is already pending, so this failure is dropped.
            if (this.pinging) {
                return;
            }

            this.pinging = true;
            Logger.log(Log.DEBUG, "--DownloadModel", "two download url " + " netNoUseful");
            int[] countAndInterval;
            UserInfo userInfo = UserInfoStore.instance.userInfo;
            if (userInfo == null) {
                // Without user info, the retry count is 0, so the check below fails at once and
                // retrying ends.
                countAndInterval = new int[]{0, 0};
            } else {
                int retryCount = userInfo.getDownloadUrlPingFailRetryCount();
                int retryInterval = userInfo.getDownloadUrlPingFailRetryInterval();
                countAndInterval = new int[]{retryCount, retryInterval};
            }

            if (this.pingRetryCount <= countAndInterval[0]) {
                EventReporter.reportEvent(1047, String.valueOf(this.pingRetryCount));
                if (this.retryTimer == null) {
                    this.retryTimer = new Timer();
                }

                // Runs on the timer's thread after interval × 1000 ms; for example, an interval of
                // 5 waits 5000 ms.
                this.retryTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Logger.log(Log.DEBUG, "--DownloadModel", "ping重试次数" + pingRetryCount);
                        // Cleared before restarting so the restart's own failure can schedule the
                        // next retry.
                        pinging = false;
                        ++pingRetryCount;
                        startDownload(UserInfoStore.instance.getDownloadUrlPrimary());
                    }
                }, countAndInterval[1] * 1000L);
            } else {
                Logger.log(Log.DEBUG, "--DownloadModel", "ping重试最终失败");
                this.pinging = false;
                // A later download gets its retries again.
                this.pingRetryCount = 1;
                if (this.retryTimer == null) {
                    this.retryTimer = new Timer();
                }

                // Cancelling ends the timer's thread; a fresh Timer is created if retries start
                // again.
                this.retryTimer.cancel();
                this.retryTimer = null;
                EventReporter.reportEvent(1048);
            }
        }

    }

    public final void checkUrl(final String downloadUrl) {
        // An empty or invalid url takes the failure path without any request.
        if (!StringUtils.isEmpty(downloadUrl) && UrlUtils.isValid(downloadUrl)) {
            try {
                // A new client is built per check, with 5-second connect, read and write timeouts.
                OkHttpClient okHttp = (new OkHttpClient.Builder()).connectTimeout(5L, TimeUnit.SECONDS).readTimeout(5L, TimeUnit.SECONDS).writeTimeout(5L, TimeUnit.SECONDS).retryOnConnectionFailure(true).build();
                // HEAD fetches only the status line and headers, not the apk body.
                Request request = (new Request.Builder()).url(downloadUrl).head().build();
                Response response = okHttp.newCall(request).execute();
                int responseCode = response.code();
                response.close();
                Logger.log(Log.DEBUG, "--DownloadModel", "--response code:" + responseCode + ", url:" + downloadUrl);
                // Only exactly 200 counts as available; any other code, for example 404 or 206, is
                // treated as a failure.
                if (responseCode == 200) {
                    Logger.log(Log.DEBUG, "--DownloadModel", "---url available---" + downloadUrl);
                    this.onUrlAvailable(downloadUrl);
                } else {
                    Logger.log(Log.DEBUG, "--DownloadModel", "---url unavailable---" + downloadUrl);
                    this.onUrlUnavailable(downloadUrl);
                }
            } catch (IOException ex) {
                Logger.log(Log.DEBUG, "--DownloadModel", "---check exception---");
                ex.printStackTrace();
                this.onUrlUnavailable(downloadUrl);
            }
        } else {
            onUrlUnavailable(downloadUrl);
        }
    }
}
