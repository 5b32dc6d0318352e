/*
 * Describes one sensor action report: a sensor type, a sampling period in microseconds, a send
 * period in milliseconds and a from value.
 */
package com.privilin.hmcp.business.sensor.bean.report;

import com.privilin.hmcp.beans.ReportInfo;

public class HmSensorActionReportInfo extends ReportInfo {
    public int type;
    public int samplingPeriodUs;
    public int sendPeriodMs;
    public int from;

    public HmSensorActionReportInfo(int type) {
        this.type = type;
    }

    public HmSensorActionReportInfo(int type, int samplingPeriodUs, int sendPeriodMs) {
        this(type);
        this.samplingPeriodUs = samplingPeriodUs;
        this.sendPeriodMs = sendPeriodMs;
    }

    /**
     * The constructors chain from longest to shortest, so any field a shorter constructor does not
     * take stays at Java's default of 0; for example, new HmSensorActionReportInfo(5) has both
     * periods and from at 0.
     */
    public HmSensorActionReportInfo(int type, int samplingPeriodUs, int sendPeriodMs, int from) {
        this(type, samplingPeriodUs, sendPeriodMs);
        this.from = from;
    }

    @Override
    public String toString() {
        return "HmSensorActionReport{" +
                "type=" + type +
                ", samplingPeriodUs=" + samplingPeriodUs +
                ", sendPeriodMs=" + sendPeriodMs +
                ", from=" + from +
                '}';
    }
}
