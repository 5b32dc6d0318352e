/*
 * Keeps process-wide state reachable through the static instance: identifiers, game and download
 * flags, and the list of live activities. onCreate sets instance, loads or creates the install id,
 * draws a fresh session id, starts tracking activities, and then initialises the API queue. The
 * install checks read the package name, download URL and size from UserInfoStore, so their answers
 * depend on what that store holds at call time.
 */
package com.valtetor.cloud.game;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import app.api.ApiClient;
import app.userinfo.UserInfoStore;
import lib.android.utils.common.Logger;
import lib.android.utils.common.Prefs;
import lib.android.utils.common.StringUtils;

/**
 * Application：初始化网络请求队列、安装/会话标识，并保存全局的游戏与下载状态
 */
public class MicroApp extends Application {

    public static MicroApp instance;

    public String channelId;
    public String installId;
    public String sessionId;
    public String cid;

    public boolean gameRunning;
    public boolean downloadStarted;
    public boolean downloadRequested;
    public boolean competitorDownload;

    public boolean downloadFinished;

    /** 存活的页面，退出应用时逐个关闭 */
    public final List<Activity> activities = new CopyOnWriteArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that later steps here, and other classes, can reach this Application
        // through MicroApp.instance.
        instance = this;

        Prefs prefs = Prefs.getInstance();
        installId = prefs.getString("sp_install_id");
        // The install id is made once and persisted, so it survives restarts; the session id below
        // is new for every process start.
        if (StringUtils.isEmpty(installId)) {
            installId = UUID.randomUUID().toString();
            prefs.putString("sp_install_id", installId);
        }
        sessionId = UUID.randomUUID().toString();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Activities are added on create and removed on destroy, so the list holds only
                // activities not yet destroyed. Because it is copy-on-write, it can be looped over
                // while closing activities remove themselves.
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });

        ApiClient.getInstance().initQueue(this);
        Logger.log(Log.DEBUG, "--MicroApp", "onCreate installId=" + installId + ", sessionId=" + sessionId);
    }

    public void setDownloadFinished(boolean downloadFinished) {
        this.downloadFinished = downloadFinished;
    }

    public boolean isDownloadFinished() {
        return downloadFinished;
    }

    /**
     * 安装包已下载完成，处于校验/安装阶段（不再下载）
     */
    public boolean isCheckingApk() {
        return downloadFinished;
    }

    /**
     * 游戏是否已安装
     */
    public boolean isInstalled() {
        try {
            // Flags 0 ask only whether the package exists; NameNotFoundException means it is not
            // installed.
            getPackageManager().getPackageInfo(UserInfoStore.instance.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 本地安装包存在且大小与服务端一致
     */
    public boolean isApkDownloaded() {
        File apk = new File(StringUtils.toLocalPath(UserInfoStore.instance.getDownloadUrl()));
        // This needs both a regular file and an exact size match, so 50 of 100 expected bytes
        // counts as not downloaded.
        return apk.isFile() && apk.length() == UserInfoStore.instance.getAppSize();
    }

    /**
     * true：已安装或已下载好，走启动/安装；false：继续下载
     */
    public boolean needInstall() {
        // isInstalled runs first, so an installed game skips the file check.
        return isInstalled() || isApkDownloaded();
    }

    /**
     * 不支持下载游戏的设备（目前没有规则）
     */
    public boolean isDeviceUnsupported() {
        return false;
    }

    /**
     * 不需要下载安装包
     */
    public boolean isSkipDownload() {
        return isDeviceUnsupported();
    }

    public void deleteApk() {
        File apk = new File(StringUtils.toLocalPath(UserInfoStore.instance.getDownloadUrl()));
        // Only a file that exists but fails to delete is logged; a missing file is not treated as
        // an error here.
        if (apk.exists() && !apk.delete()) {
            Logger.log(Log.ERROR, "--MicroApp", "delete apk failed " + apk);
        }
    }
}
