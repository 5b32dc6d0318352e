/*
 * Groups several sensor action reports into one ReportInfo, and its text form is simply the list's
 * own printing of each entry.
 */
package com.privilin.hmcp.business.sensor.bean.report;

import com.privilin.hmcp.beans.ReportInfo;

import java.util.ArrayList;
import java.util.List;

public class HmSensorActionListReportInfo extends ReportInfo {
    public List<HmSensorActionReportInfo> sensors = new ArrayList<>();

    @Override
    public String toString() {
        return "HmSensorActionListReport{" +
                "sensors=" + sensors +
                '}';
    }
}
