package com.privilin.hmcp.business.sensor.bean;

import com.privilin.hmcp.business.sensor.bean.report.HmSensorDataReportInfo;

/**
 * Send throttle and report state of one open sensor; both timestamps start at 0.
 */
public class HmSensorLocalData {
    /**
     * sendPeriodMs throttles sends; timeStamp and reportTimeStamp hold the last send and report
     * times.
     */
    public int sendPeriodMs;
    public long timeStamp;
    public long reportTimeStamp;
    public HmSensorDataReportInfo report;

    public HmSensorLocalData(int sendPeriodMs, HmSensorDataReportInfo report) {
        this.sendPeriodMs = sendPeriodMs;
        this.report = report;
    }
}
