package com.privilin.hmcp.business.sensor.bean.report;

import com.privilin.hmcp.beans.ReportInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Samples of one sensor buffered until the next data report; the list starts empty, never null.
 */
public class HmSensorDataReportInfo extends ReportInfo {
    public int type;
    /**
     * Created as an empty list, so samples can be added without a null check.
     */
    public List<InnerData> data = new ArrayList<>();

    public static class InnerData {
        public long timestamp;
        /**
         * value holds the readings of one sample taken at timestamp.
         */
        public float[] value;

        public InnerData() {
        }
    }

    public HmSensorDataReportInfo() {
    }
}
