/*
 * Empties the latency queue into event 2011, sent as the queue's text form, when its size exactly
 * equals the user's report interval (10 without user info), then clears it.
 */
package app.zennorio.model;

import android.util.Log;

import com.valtetor.cloud.game.mvp.model.entity.UserInfo;

import app.api.EventReporter;
import app.userinfo.UserInfoStore;
import app.util.LogQueue;
import lib.android.utils.common.Logger;

public class LatencyMonitorReporter implements LogQueue.Flusher {
    public final MonitorHolder monitorHolder;

    public LatencyMonitorReporter(MonitorHolder monitorHolder) {
        this.monitorHolder = monitorHolder;
    }

    @Override
    public void onSizeChanged() {
        Logger.log(Log.DEBUG, "--ReportModel", "monitor latencys size=" + this.monitorHolder.latencyMonitor.size());
        int size = this.monitorHolder.latencyMonitor.size();
        UserInfo userInfo = UserInfoStore.instance.userInfo;
        // Equality, not a threshold: a queue already larger than the interval is not reported
        // here. Example: with interval 10, the report happens at size 10.
        boolean shouldReport = size == (userInfo == null ? 10 : userInfo.getReportLogInterval());
        if (shouldReport) {
            Logger.log(Log.DEBUG, "--ReportModel", "monitor latencys=" + this.monitorHolder.latencyMonitor.toString());
            EventReporter.reportEvent(2011, this.monitorHolder.latencyMonitor.toString());
            this.monitorHolder.latencyMonitor.clear();
        }

    }
}
