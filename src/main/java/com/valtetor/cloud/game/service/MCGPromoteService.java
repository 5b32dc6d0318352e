/*
 * Bound service that downloads a promotion file when a client binds with a PromotionMaterial in
 * the "extra_download_url" extra. onBind passes that material to startDownload. startDownload sets
 * the speed limit on the shared Downloader from the user's paid status and registers a callback.
 * On each progress tick the callback updates a download notification; at 100 percent it records
 * the file path; when the download ends it removes the task and cancels the notification.
 * resetDownload sets the limit on that same shared Downloader.
 */
package com.valtetor.cloud.game.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.valtetor.cloud.game.mvp.model.entity.PromotionMaterial;

import cloud.game.client.core.download.DownloadFileManager;
import cloud.game.client.core.download.DownloadSpeedConfig;
import cloud.game.client.core.mvp.model.user.LoginInfoUtils;
import cloud.game.client.core.net.Downloader;
import cloud.game.client.core.util.NotificationHelper;

import d.c.a.a.a_2;
import lib.android.utils.common.Logger;
import d.c.a.a.p;

public class MCGPromoteService extends Service {
    public long speedLimit = 0L;
    public long downloadTimestamp;
    /**
     * Empty binder, so bound clients get no methods; binding matters only for the download it
     * triggers.
     */
    public LocalBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        Logger.log(Log.DEBUG, "--MCGDownloadService", "--onBind");

        // Binding without the extra only returns the binder and starts nothing.
        if (intent.hasExtra("extra_download_url")) {
            PromotionMaterial material = (PromotionMaterial) intent.getSerializableExtra("extra_download_url");
            startDownload(material);
        }
        return binder;
    }

    public void startDownload(final PromotionMaterial material) {
        final String downUrl = material.getContentMainUrl();

        // Paid status "2" gives a limit of 0. Any other status, including null, takes the
        // configured limit.
        if (TextUtils.equals(LoginInfoUtils.INSTANCE.getPaidStatus(), "2")) {
            speedLimit = 0L;
        } else {
            speedLimit = DownloadSpeedConfig.getInstance().getSpeedLimit();
        }
        Downloader downInstance = Downloader.Holder.INSTANCE;
        // The limit is set on the shared Downloader before download is called, so it is in place
        // for this task.
        downInstance.setSpeedLimit(speedLimit);
        downInstance.download(downUrl, new Downloader.Callback() {

            @Override
            public void onProgress(String s, int progress, float speed) {
                Logger.e("--MCGDownloadService", "progress:" + progress + " speed:" + speed);
                NotificationHelper.showDownloadNotification(MCGPromoteService.this, material, progress,
                        DownloadFileManager.Holder.INSTANCE.getFilePath(s), false);

                // Only a report of exactly 100 records the path; every earlier tick only updates
                // the notification.
                if (progress == 100) {
                    //将下载好的地址存到本地
                    p.a().b(DownloadFileManager.Holder.INSTANCE.getFilePath(s), true);
                    a_2.d(DownloadFileManager.Holder.INSTANCE.getFilePath(s));
                }
            }

            @Override
            public void onEnd(String s) {
                Downloader downInstance = Downloader.Holder.INSTANCE;
                downInstance.removeTask(s);
                // The notification id cancelled here is the hashCode of the URL string the
                // callback receives.
                NotificationHelper.cancelNotification(MCGPromoteService.this, s.hashCode());
            }
        });
    }

    public void resetDownload() {
        // Writes 0 to both the field and the shared Downloader, the same value startDownload uses
        // for paid status "2".
        speedLimit = 0L;
        Downloader downInstance = Downloader.Holder.INSTANCE;
        downInstance.setSpeedLimit(speedLimit);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log(Log.DEBUG, "--MCGDownloadService", "--onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    public class LocalBinder extends Binder {

    }
}
