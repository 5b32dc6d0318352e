/*
 * Pairs a sensor type with its accuracy value; as a ReportInfo it is Serializable like the other
 * report payloads.
 */
package com.privilin.hmcp.business.sensor.bean.report;

import com.privilin.hmcp.beans.ReportInfo;

/**
 * Accuracy change of a sensor.
 */
public class HmSensorAccuracyReportInfo extends ReportInfo {
    public int type;
    public int accuracy;

    public HmSensorAccuracyReportInfo(int type, int accuracy) {
        this.type = type;
        this.accuracy = accuracy;
    }
}
