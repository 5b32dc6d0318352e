package com.privilin.hmcp.business.sensor.bean.ws;

/**
 * One sensor sample sent to the server.
 */
public class HmSensorSendMsg {
    public int type;
    public int accuracy;
    public float[] values;

    /**
     * values is stored as given, not copied.
     */
    public HmSensorSendMsg(int sensorType, int accuracy, float[] values) {
        this.type = sensorType;
        this.accuracy = accuracy;
        this.values = values;
    }
}
