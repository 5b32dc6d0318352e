package com.privilin.hmcp.business.sensor.bean.ws;

/**
 * Envelope of the sensor messages on the instance websocket.
 */
public class HmSensorBaseMsg<T> {
    public String key;
    public String cid;
    public String accessKey;
    public String mid;
    public T data;

    /**
     * The no-arg constructor leaves every field null; the three-argument one leaves mid and data
     * null.
     */
    public HmSensorBaseMsg() {
    }

    public HmSensorBaseMsg(String key, String cid, String accessKey) {
        this.key = key;
        this.cid = cid;
        this.accessKey = accessKey;
    }
}
