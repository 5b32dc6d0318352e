/*
 * Runs as a timer task when a download finishes. It reports an event, looks up the app's own
 * display label through PackageManager, and posts an auto-cancelling notification; tapping it
 * sends a broadcast to NotificationClickReceiver. The service passed at construction is the
 * context for the builder, the pending intent and the notification manager.
 */
package app.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationCompat;

import com.valtetor.cloud.game.receiver.NotificationClickReceiver;
import com.valtetor.cloud.game.service.MCGDownloadService;

import app.api.EventReporter;
import app.util.NotificationHelper;

import e.c.a.b.f0;

import java.util.TimerTask;

import lib.app.AppContext;

/**
 * @Description 下载完成任务类
 */
public class DownloadCompleteTask extends TimerTask {

    public final MCGDownloadService service;

    @Override
    public void run() {
        EventReporter.reportEvent(1016);
        // 通知栏提示下载完成
        String packageName = AppContext.get().getPackageName();
        // Stays empty when the check on the next line fails or the lookup throws, and becomes null
        // if getPackageInfo returns null.
        String appName = "";
        if (!f0.b(packageName)) {
            try {
                PackageManager pm = AppContext.get().getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                appName = ((packageInfo == null) ? null : packageInfo.applicationInfo.loadLabel(pm).toString());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        NotificationCompat.Builder builder = NotificationHelper
                .createBuilder(service, appName, "下载完成,点击安装", "install");
        builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
        builder.mNotification.defaults = 8;
        // 时间
        builder.mNotification.when = System.currentTimeMillis();
        // 点击通知时发送广播
        builder.mContentIntent = PendingIntent.getBroadcast(service, 0, new Intent(service, NotificationClickReceiver.class), 0);
        // The notification id is fixed at 2, so a later post with the same id replaces this
        // notification rather than adding another.
        NotificationHelper.getNotificationManager(service).notify(2, builder.build());
    }

    public DownloadCompleteTask(MCGDownloadService service) {
        this.service = service;
    }
}
