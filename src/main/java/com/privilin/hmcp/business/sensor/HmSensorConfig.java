/*
 * Holds process-wide sensor settings in one lazily created instance: the data-report switch (1
 * means on), the report interval in milliseconds and the minimum sampling period in microseconds.
 * HmSensorManager reads the switch and interval on every sensor event and the minimum on every
 * registration, so a setter call takes effect at the next read.
 */
package com.privilin.hmcp.business.sensor;

/**
 * 保存传感器动态配置
 */
public class HmSensorConfig {
    //传感器数据上传开关 0 数数上报关闭 1 数数上报开启，默认值： 0 关闭
    public int mSensorCountlySwitch = 0;
    //数数上报间隔时间，默认值：10000 ms
    public int mSensorCountlyDataIntervalMs = 10000;

    //传感器控制最小频率 默认值：20000
    public int mSensorSamplingMinUs = 20000;

    /**
     * The holder class is only initialized on the first getInstance call, so the JVM creates the
     * instance then, once.
     */
    public static class SingletonHolder {
        public static HmSensorConfig INSTANCE = new HmSensorConfig();
    }

    public static HmSensorConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public int getCountlyDataIntervalMs() {
        return mSensorCountlyDataIntervalMs;
    }

    public int getSensorCountlySwitch() {
        return mSensorCountlySwitch;
    }

    public int getSensorSamplingMinUs() {
        return mSensorSamplingMinUs;
    }

    public void setCountlyDataIntervalMs(int countlyDataIntervalMs) {
        this.mSensorCountlyDataIntervalMs = countlyDataIntervalMs;
    }

    public void setSensorCountlySwitch(int sensorCountlySwitch) {
        this.mSensorCountlySwitch = sensorCountlySwitch;
    }

    public void setSensorSamplingMinUs(int sensorSamplingMinUs) {
        this.mSensorSamplingMinUs = sensorSamplingMinUs;
    }

    private HmSensorConfig() {

    }
}
