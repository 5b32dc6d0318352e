package com.privilin.hmcp.business.sensor.bean.ws;

/**
 * A sensor control entry from the server: cmd 1 opens the sensor, anything else closes it.
 */
public class HmSensorReceivedMsg {
    public int cmd;
    public int sensorType;
    /**
     * samplingPeriodUs is in microseconds, sendPeriodMs in milliseconds.
     */
    public int samplingPeriodUs;
    public int sendPeriodMs;

    public HmSensorReceivedMsg() {
    }
}
