/*
 * Empties the speed queue into event 1014, sent as its text form, when its size exactly equals the
 * user's report interval (10 without user info). This is the same rule as for latency, except for
 * how the queue is cleared.
 */
package app.zennorio.model;

import android.util.Log;

import com.valtetor.cloud.game.mvp.model.entity.UserInfo;

import app.api.EventReporter;
import app.userinfo.UserInfoStore;
import app.util.LogQueue;
import lib.android.utils.common.Logger;

public class SpeedMonitorReporter implements LogQueue.Flusher {
    public final MonitorHolder monitorHolder;

    public SpeedMonitorReporter(MonitorHolder monitorHolder) {
        this.monitorHolder = monitorHolder;
    }

    @Override
    public void onSizeChanged() {
        Logger.log(Log.DEBUG, "--ReportModel", "monitor speeds size=" + this.monitorHolder.speedMonitor.size());
        int size = this.monitorHolder.speedMonitor.size();
        UserInfo userInfo = UserInfoStore.instance.userInfo;
        boolean shouldReport = size == (userInfo == null ? 10 : userInfo.getReportLogInterval());
        if (shouldReport) {
            Logger.log(Log.DEBUG, "--ReportModel", "monitor speeds=" + this.monitorHolder.speedMonitor.toString());
            EventReporter.reportEvent(1014, this.monitorHolder.speedMonitor.toString());
            LogQueue<String> speedMonitor = this.monitorHolder.speedMonitor;
            // Clears the backing items directly, then notifies the queue's flusher itself, if one
            // is set, of the new, empty size. With the queue empty, a flusher using this rule
            // reports again only if the interval is 0.
            speedMonitor.items.clear();
            LogQueue.Flusher flusher = speedMonitor.flusher;
            if (flusher != null) {
                flusher.onSizeChanged();
            }
        }

    }
}
