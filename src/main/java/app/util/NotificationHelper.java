/*
 * Builds notifications on per-purpose channels and keeps a service in the foreground with a
 * download progress notification. createBuilder makes sure the channel exists before building.
 * update rebuilds the whole notification on each call and hands it to startForeground under the
 * same id, so the shown notification is replaced rather than stacked.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.netease.skywd.gmc.R;

/**
 * 通知栏：下载进度通知（前台服务，id 1）与其他提示通知
 */
public final class NotificationHelper {

    public static final int PROGRESS_ID = 1;
    public static final String CHANNEL_DOWNLOAD = "download";

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static void createChannel(Context context, String channelId) {
        // Channels exist only from Android O; on earlier versions creation is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getNotificationManager(context);
            // An existing channel is left as it is, so a later call cannot change its importance.
            if (manager.getNotificationChannel(channelId) == null) {
                // The download channel gets low importance; every other channel id gets default
                // importance.
                int importance = CHANNEL_DOWNLOAD.equals(channelId) ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT;
                manager.createNotificationChannel(new NotificationChannel(channelId, context.getString(R.string.notify_channel_name), importance));
            }
        }
    }

    public static NotificationCompat.Builder createBuilder(Context context, String title, String content, String channelId) {
        createChannel(context, channelId);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content);
        return builder;
    }

    /**
     * 更新下载进度通知，并让服务保持前台（通知 id 1）
     */
    public static void update(Service service, int progress, String content) {
        // Example: progress 42 fills the title format with "42%".
        NotificationCompat.Builder builder = createBuilder(service, service.getString(R.string.notify_download_title, progress + "%"), content, CHANNEL_DOWNLOAD);
        builder.builder.setProgress(100, progress, false)
                .setOnlyAlertOnce(true)
                .setOngoing(progress < 100);
        Notification notification = builder.build();
        service.startForeground(PROGRESS_ID, notification);
    }
}
