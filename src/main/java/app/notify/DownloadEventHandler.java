/*
 * Turns DownloadCallback events into effects on an MCGDownloadService. Progress updates the
 * service notification and stats. An error schedules a new startDownload(true) on the main handler
 * after 5 seconds. Completion vibrates, marks MicroApp finished, schedules a DownloadCompleteTask
 * on a fresh daemon Timer and reports the completion event. The handler keeps no state of its own;
 * it reads and writes the service's notifyConfig, timer and downloadType fields and the download
 * uuid stored in Prefs.
 */
package app.notify;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import app.api.EventReporter;
import app.download.DownloadCallback;
import app.userinfo.UserInfoStore;
import app.util.MainHandlerHolder;
import app.util.NotificationHelper;

import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.service.MCGDownloadService;

import lib.android.utils.common.Logger;
import lib.android.utils.common.Prefs;
import lib.android.utils.common.StatsReporter;
import lib.android.utils.common.StringUtils;
import common.util.VibrationHelper;

import lib.app.AppContext;

import java.util.Timer;

public class DownloadEventHandler implements DownloadCallback {
    /**
     * The service whose notification, timer and download type every callback reads or updates; it
     * is fixed at construction.
     */
    public final MCGDownloadService service;

    public DownloadEventHandler(MCGDownloadService service) {
        this.service = service;
    }

    @Override
    public void onProgress(long speed, int progress) {
        // In DownloadManager this is called about once a second from the read loop. Speed is in
        // bytes per second and progress is a whole percent, e.g. 5,000,000 of 20,000,000 bytes
        // gives 25.
        Logger.log(Log.DEBUG, "--MCGDownloadService", "--mcgDownloadService--onProgress" +
                "-speed=" + StringUtils.formatSpeed(speed) + ", progress=" + progress);
        NotificationHelper.update(service, progress,service.notifyConfig.getContent());
        StatsReporter.Holder.INSTANCE.send("download_progress", progress);
        StatsReporter.Holder.INSTANCE.send("download_speed", speed);
    }

    @Override
    public void onError() {
        Logger.log(Log.DEBUG, "--MCGDownloadService", "--mcgDownloadService--onError");
        // 下载错误 5秒后重启
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                service.startDownload(true);
            }
        };
        // In DownloadManager, onError is called from abort() on the download thread, after
        // downloadThread has been cleared. Posting the restart with a delay lets the service start
        // a fresh attempt 5000 ms later rather than inside the failing thread.
        MainHandlerHolder.handler.postDelayed(runnable,5000);
    }

    @Override
    public void onFinish() {
        Logger.log(Log.DEBUG, "--MCGDownloadService", "--mcgDownloadService--onFinish");
        // 震动100ms
        if (VibrationHelper.vibrator == null) {
            // The vibrator is fetched once and cached in the shared VibrationHelper field; a null
            // result just skips the vibration.
            VibrationHelper.vibrator = (Vibrator) AppContext.get().getSystemService(Context.VIBRATOR_SERVICE);
        }

        if (VibrationHelper.vibrator != null) {
            VibrationHelper.vibrator.vibrate(100);
        }
        // The last onProgress tick can report less than 100, so the notification and stats are
        // forced to 100 percent and zero speed here.
        NotificationHelper.update(service, 100,service.notifyConfig.getContent());
        MicroApp.instance.setDownloadFinished(true);
        StatsReporter.Holder.INSTANCE.send("download_progress", 100);
        StatsReporter.Holder.INSTANCE.send("download_speed", 0);
        // Timer(true) is a daemon timer, so it does not keep the process alive. The task runs
        // after the user info's delay interval, or at once when no user info is loaded.
        service.timer = new Timer(true);
        // 到这个地方表示文件下载已经好了
        service.timer.schedule(new DownloadCompleteTask(service),
                UserInfoStore.instance.userInfo == null ? 0 : UserInfoStore.instance.userInfo.getDelayPushDownloadDoneInterval());

        // The uuid shared by all events of one download is read for the report and then cleared,
        // so the next download generates a new one.
        String uuid  = Prefs.getInstance().getString("sp_download_uuid");
        // 上报下载完成
        if (MicroApp.instance.competitorDownload) {
            // The competitorDownload flag selects event 1009; otherwise 1008 is sent, both with
            // the same uuid.
            EventReporter.reportEvent(1009, uuid);
        }
        else {
            EventReporter.reportEvent(1008,uuid);
        }

        Prefs.getInstance().putString("sp_download_uuid","");
    }

    @Override
    public void onVerifyFail() {
        // A verification failure is only counted in stats; no retry is scheduled from this
        // callback.
        StatsReporter.Holder.INSTANCE.send("verify_fail", service.downloadType);
    }

    @Override
    public void onStart(long totalLength) {
        // totalLength is the Content-Length from the size query and is only logged.
        Logger.log(Log.DEBUG, "--MCGDownloadService", "--mcgDownloadService--onStart-totalLength=" + totalLength);
    }
}
