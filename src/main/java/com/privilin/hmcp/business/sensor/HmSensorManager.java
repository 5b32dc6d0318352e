/*
 * Turns server commands received as JSON into Android sensor registrations, streams the readings
 * back over the web socket and records analytics events through CountlyUtil. processSensorSingle
 * and processSensorList parse a command, then processSensorInternal adjusts the sampling period,
 * stores a per-type HmSensorLocalData in mLocalDataMap and registers this object as listener.
 * onSensorChanged looks up that entry, throttles events to its send period, flips gyroscope axes
 * on rotated screens and sends each kept reading. When the switch in HmSensorConfig is on, it also
 * buffers those readings and flushes them at the configured interval. unregisterSensor and
 * stopAllSensors undo registrations and drop map entries, after which events of those types are
 * ignored.
 */
package com.privilin.hmcp.business.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.privilin.hmcp.beans.ReportInfo;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.business.sensor.bean.HmSensorLocalData;
import com.privilin.hmcp.business.sensor.bean.report.HmSensorAccuracyReportInfo;
import com.privilin.hmcp.business.sensor.bean.report.HmSensorActionListReportInfo;
import com.privilin.hmcp.business.sensor.bean.report.HmSensorActionReportInfo;
import com.privilin.hmcp.business.sensor.bean.report.HmSensorDataReportInfo;
import com.privilin.hmcp.business.sensor.bean.ws.HmSensorBaseMsg;
import com.privilin.hmcp.business.sensor.bean.ws.HmSensorReceivedMsg;
import com.privilin.hmcp.business.sensor.bean.ws.HmSensorSendMsg;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏控制传感器数据处理类
 */
public class HmSensorManager implements SensorEventListener {
    public final String TAG = HmSensorManager.class.getSimpleName();

    //发送到server端的origin_data消息 key
    public final String SENSOR_ORIGIN_DATA_MSG_KEY = "sensor";
    //发送到server端的getSensorList消息 key
    public final String SENSOR_GET_SENSOR_LIST_MSG_KEY = "getSensorList";

    //保存需要上报的数据
    public final Map<Integer, HmSensorLocalData> mLocalDataMap = new HashMap<>();

    public SensorManager mSensorManager;
    public WindowManager mWindowManager = null;

    public IWebSocket mWebSocketManager;

    public IHmSensorStatusListener mIHmSensorStatusListener;

    /**
     * Plain int constants passed as sourceFrom; only the successful-registration event carries the
     * value, telling whether it came from a list or a single command.
     */
    public @interface SourceFrom {
        int LIST = 0; //从getSensorList消息过来的
        int SINGLE = 1; //从单个控制消息过来的
    }

    public static HmSensorManager newInstance(Context context, IWebSocket webSocketManager) {
        return new HmSensorManager(context, webSocketManager);
    }

    /**
     * On a null Context or IWebSocket the constructor logs and returns early, leaving all three
     * managers null; the null checks below then skip registration, rotation correction and
     * web-socket sends, while analytics recording still runs.
     */
    public HmSensorManager(Context context, IWebSocket webSocketManager) {
        if (context == null || webSocketManager == null) {
            LogUtils.e(TAG, "HmSensorManager init failed : Context is"
                    + context + ",IWebSocket is " + webSocketManager);
            return;
        }

        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWebSocketManager = webSocketManager;
    }

    public void setSensorStatusListener(IHmSensorStatusListener sensorStatusListener) {
        mIHmSensorStatusListener = sensorStatusListener;
    }

    /**
     * 处理server端给单个传感器的控制消息
     */
    public void processSensorSingle(String content) {
        LogUtils.d(TAG, "start processSensorSingle : " + content);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        HmSensorBaseMsg receivedMsg = null;
        // Parse errors are only logged, so malformed JSON or a message without data reaches the
        // error log below and changes no registration.
        try {
            receivedMsg = JSON.parseObject(content, new TypeReference<HmSensorBaseMsg<HmSensorReceivedMsg>>() {
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "processSensorSingle : parse json exception : " + e);
        }
        if (receivedMsg != null && receivedMsg.data != null) {
            HmSensorReceivedMsg msg = (HmSensorReceivedMsg) receivedMsg.data;
            //cmd 为 1 时开启传感器，否则关闭
            if (msg.cmd == 1) {
                processSensorInternal(msg, SourceFrom.SINGLE);
            } else {
                // Any cmd other than 1, such as 0 or 2, closes the sensor: the close event is
                // recorded first, then the listener is removed and the entry with its buffered
                // readings is dropped.
                int sensorType = msg.sensorType;
                //上报关闭数据
                reportImmediately("13293", new HmSensorActionReportInfo(sensorType));
                unregisterSensor(sensorType);
            }
        } else {
            LogUtils.e(TAG, "processSensorSingle content is empty!");
        }
    }

    /**
     * 处理server端发送的传感器列表控制消息
     */
    public void processSensorList(String content) {
        LogUtils.d(TAG, "start processSensorList : " + content);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        HmSensorBaseMsg receivedMsg = null;
        try {
            receivedMsg = JSON.parseObject(content, new TypeReference<HmSensorBaseMsg<List<HmSensorReceivedMsg>>>() {
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "parse json exception : " + e);
        }
        if (receivedMsg == null || receivedMsg.data == null) {
            return;
        }
        // openedSensors takes every non-null item, including ones whose sensor is absent or whose
        // period is negative, so the list event reflects what was requested; each item also
        // records its own per-sensor events inside processSensorInternal, and null items are left
        // out of both.
        HmSensorActionListReportInfo listReportInfo = new HmSensorActionListReportInfo();
        List<HmSensorActionReportInfo> openedSensors = new ArrayList<>();
        List<HmSensorReceivedMsg> msgList = (List<HmSensorReceivedMsg>) receivedMsg.data;
        for (int i = 0; i < msgList.size(); i++) {
            HmSensorReceivedMsg item = msgList.get(i);
            processSensorInternal(item, SourceFrom.LIST);
            //这里添加上传的开启传感器类型列表
            if (item != null) {
                openedSensors.add(new HmSensorActionReportInfo(item.sensorType, item.samplingPeriodUs, item.sendPeriodMs));
            }
        }
        listReportInfo.sensors.addAll(openedSensors);
        //上报开启数据
        reportImmediately("13297", listReportInfo);
    }

    private void processSensorInternal(HmSensorReceivedMsg msg, @SourceFrom int sourceFrom) {
        if (msg == null) {
            return;
        }
        int sensorType = msg.sensorType;

        int sendPeriodMs = msg.sendPeriodMs;
        int samplingPeriodUs = msg.samplingPeriodUs;
        // The period is adjusted before any event is recorded, so every event for this request
        // carries the adjusted value rather than the one the server sent.
        samplingPeriodUs = processSamplingPeriodUs(samplingPeriodUs);

        LogUtils.d(TAG, "start processSensorInternal,sensorType is " + sensorType
                + ",samplingPeriodUs is " + samplingPeriodUs + ",sendPeriodMs is " + sendPeriodMs);
        //上报开启数据
        reportImmediately("13290", new HmSensorActionReportInfo(sensorType, samplingPeriodUs, sendPeriodMs));
        if (mSensorManager != null) {
            // getDefaultSensor returns null when the device has no sensor of this type; the
            // failure goes to the status listener and is recorded, and nothing is stored in
            // mLocalDataMap.
            Sensor sensor = mSensorManager.getDefaultSensor(sensorType);
            if (sensor == null) {
                LogUtils.e(TAG, "sensorType is " + sensorType + ",getDefaultSensor failed!");
                onFailedProcess(sensorType);
                //上报开启失败数据
                reportImmediately("13292",
                        new HmSensorActionReportInfo(sensorType, samplingPeriodUs, sendPeriodMs));
                return;
            }
            // Below Android 12 a negative period reaches here unchanged and registration is
            // skipped; from Android 12, with the default minimum of 20000, a negative value was
            // already raised to 20000, so this branch is not taken there.
            if (samplingPeriodUs < 0) {
                return;
            }

            LogUtils.d(TAG, "sensorType =" + sensorType + " register succeed!");
            // The entry is stored before registerListener because onSensorChanged drops events for
            // types without one; a fresh entry also resets both timestamps and empties any
            // readings buffered by an earlier registration of the same type.
            HmSensorLocalData localData = new HmSensorLocalData(sendPeriodMs, new HmSensorDataReportInfo());
            mLocalDataMap.put(sensorType, localData);
            // Removing any earlier registration of this listener for the sensor first leaves the
            // new period as the one in force.
            mSensorManager.unregisterListener(this, sensor);
            mSensorManager.registerListener(this, sensor, samplingPeriodUs);
            reportImmediately("13291",
                    new HmSensorActionReportInfo(sensorType, samplingPeriodUs, sendPeriodMs, sourceFrom));
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int eventType = event.sensor.getType();
        HmSensorLocalData localData = mLocalDataMap.get(eventType);
        if (localData == null) {
            LogUtils.e(TAG, "eventType=" + eventType + " has not been registered!");
            return;
        }
        int sendPeriodMs = localData.sendPeriodMs;
        long currentTime = System.currentTimeMillis();
        HmSensorDataReportInfo reportInfo = localData.report;
        // A zero timestamp means nothing was sent yet, so the first event only starts the clock.
        // With sendPeriodMs 100: an event at t=1000 sets the stamp, events up to t=1099 are
        // dropped, and the first one at t=1100 or later is sent and becomes the new stamp. A
        // period of 0 or less sends every event.
        if (localData.timeStamp == 0) {
            localData.timeStamp = currentTime;
        }
        if (currentTime - localData.timeStamp >= sendPeriodMs) {
            //更新时间戳
            localData.timeStamp = currentTime;
            //矫正数据
            correctData(eventType, event.values);
            //发送数据到server端
            sendSensorData(new HmSensorSendMsg(eventType, event.accuracy, event.values));
            //暂存数据
            if (isSensorDataReport() && reportInfo != null) {
                // Only sent readings are buffered, after correction, so the buffer matches what
                // went over the web socket.
                reportInfo.type = eventType;
                List<HmSensorDataReportInfo.InnerData> dataList = reportInfo.data;
                if (dataList != null) {
                    HmSensorDataReportInfo.InnerData innerData = new HmSensorDataReportInfo.InnerData();
                    innerData.timestamp = currentTime;
                    // Stores a copy of the event's array, which the platform reuses; by this point
                    // correctData may already have negated gyroscope X and Y in it.
                    innerData.value = event.values.clone();
                    //添加到上报数据列表中，等到达上报周期时上报
                    dataList.add(innerData);
                }
            }
        }

        // The flush check runs on every event, including throttled ones, using its own timestamp:
        // with the default 10000 ms and a first event at t=0, the first event at or after t=10000
        // records the buffer, empties it and restarts the count.
        if (isSensorDataReport()) {
            //上报时间戳逻辑
            if (localData.reportTimeStamp == 0) {
                localData.reportTimeStamp = currentTime;
            }
            if (currentTime - localData.reportTimeStamp >= HmSensorConfig.getInstance().getCountlyDataIntervalMs()) {
                localData.reportTimeStamp = currentTime;
                //上报数据
                reportImmediately("13296", reportInfo);
                //上报之后清空数据
                localData.report.data.clear();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Accuracy changes are only recorded as analytics events; nothing is sent over the web
        // socket and the registration stays as it is.
        int sensorType = sensor.getType();
        //上报传感器工作状态
        reportImmediately("13298",
                new HmSensorAccuracyReportInfo(sensorType, accuracy));
    }

    public void sendToGetSensorList() {
        LogUtils.d(TAG, "getSensorList from screen_ws");
        HmSensorBaseMsg sendMsg = newMsgInstance(SENSOR_GET_SENSOR_LIST_MSG_KEY);
        sendMsg.data = "";
        // data is an empty string and mid is "A" plus the current millisecond time, so two
        // requests in the same millisecond share a mid.
        sendMsg.mid = "A" + System.currentTimeMillis();
        String jsonContent = JSON.toJSONString(sendMsg);
        sendWsMsg(jsonContent);
    }

    public void stopAllSensors() {
        LogUtils.d(TAG, "stop all the sensors");
        if (mSensorManager != null) {
            // unregisterListener(this) detaches this listener from every sensor at once; the close
            // event is then recorded for each type still in mLocalDataMap, so types that never
            // registered are not reported.
            mSensorManager.unregisterListener(this);
        }
        Set<Integer> sensorTypes = mLocalDataMap.keySet();
        for (Integer sensorType : sensorTypes) {
            //上报关闭数据
            reportImmediately("13293", new HmSensorActionReportInfo(sensorType));
        }
        mLocalDataMap.clear();
    }

    /**
     * 获取传感器矫正数据接口
     *
     * @param values
     */
    private void correctData(int sensorType, float[] values) {
        if (!needCorrect(sensorType)) {
            return;
        }
        if (mWindowManager == null) {
            return;
        }
        Display defaultDisplay = mWindowManager.getDefaultDisplay();
        int rotation = defaultDisplay.getRotation();
        // Only ROTATION_180 and ROTATION_270 negate gyroscope X and Y (indices 0 and 1), in place
        // in the array that is then sent and buffered; ROTATION_0 and ROTATION_90 leave the values
        // as delivered.
        if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270) {
            if (sensorType == Sensor.TYPE_GYROSCOPE) {
                //翻转 X、Y 轴数据
                minusData(0, values);
                minusData(1, values);
            }
        }
    }

    /**
     * 处理传感器上报频率逻辑
     * Android 12以下系统 频率SENSOR_DELAY_FASTEST || SENSOR_DELAY_GAME || SENSOR_DELAY_UI || SENSOR_DELAY_NORMAL
     * Android 12及以上系统 频率 SENSOR_DELAY_GAME || SENSOR_DELAY_UI || SENSOR_DELAY_NORMAL
     * 以及配置的最小频率mSensorSamplingMinUs
     */
    private int processSamplingPeriodUs(int samplingPeriodUs) {
        // Below Android 12 the value is returned as is. From Android 12 the GAME, UI and NORMAL
        // constants pass through, and any other value not above the configured minimum is raised
        // to it: with the default 20000, SENSOR_DELAY_FASTEST (0) and 5000 become 20000, while
        // 20000 and 30000 stay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {//Android 12及以上系统
            if (samplingPeriodUs != SensorManager.SENSOR_DELAY_GAME
                    && samplingPeriodUs != SensorManager.SENSOR_DELAY_UI
                    && samplingPeriodUs != SensorManager.SENSOR_DELAY_NORMAL) {
                if (samplingPeriodUs <= getSensorSampleMin()) {
                    samplingPeriodUs = getSensorSampleMin();
                }
            }
        }
        return samplingPeriodUs;
    }

    private boolean needCorrect(int sensorType) {
        if (sensorType != Sensor.TYPE_GYROSCOPE) {
            return false;
        }
        return true;
    }

    /**
     * Serializes the report with fastjson and records it under eventId; this runs whatever the
     * data-report switch says, since the switch only gates buffering and flushing of readings.
     */
    public void reportImmediately(String eventId, ReportInfo report) {
        if (report == null) {
            return;
        }
        String jsonContent = JSON.toJSONString(report);
        LogUtils.d(TAG, "jsonContent reportImmediately " + eventId);
        CountlyUtil.recordEvent(eventId, jsonContent);
    }

    /**
     * 获取配置的传感器最小频率
     */
    private int getSensorSampleMin() {
        return HmSensorConfig.getInstance().getSensorSamplingMinUs();
    }

    /**
     * 获取配置的传感器数据上报开关状态
     */
    private boolean isSensorDataReport() {
        return HmSensorConfig.getInstance().getSensorCountlySwitch() == 1;
    }

    /**
     * Passes JSON text such as {"sensorType":4} to the status listener; with no listener set,
     * nothing is built or sent.
     */
    private void onFailedProcess(int sensorType) {
        if (mIHmSensorStatusListener != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("sensorType", sensorType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mIHmSensorStatusListener.onSensorFailure(object.toString());
        }
    }

    private void minusData(int position, float[] values) {
        // An index past the end of the array is ignored, so a reading with fewer values than
        // expected is left unchanged.
        if (position > (values.length - 1)) {
            return;
        }
        values[position] = -values[position];
    }

    private void sendSensorData(HmSensorSendMsg data) {
        HmSensorBaseMsg sendMsg = newMsgInstance(SENSOR_ORIGIN_DATA_MSG_KEY);
        sendMsg.data = data;
        String jsonContent = JSON.toJSONString(sendMsg);
        sendWsMsg(jsonContent);
    }

    /**
     * Every outgoing message reads CountlyUtil's static mCloudID and mAccessKey when it is built,
     * so a change there affects only later messages.
     */
    private HmSensorBaseMsg newMsgInstance(String key) {
        return new HmSensorBaseMsg(key, CountlyUtil.mCloudID, CountlyUtil.mAccessKey);
    }

    private void sendWsMsg(String jsonContent) {
        if (mWebSocketManager != null) {
            // All sensor traffic goes to the TYPE_INSTANCE_WS_SERVER socket; without a web socket
            // manager the text is dropped without notice.
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, jsonContent);
        }
    }

    private void unregisterSensor(int sensorType) {
        LogUtils.d(TAG, "unregister the sensor which type is " + sensorType);
        if (mSensorManager != null) {
            Sensor sensor = mSensorManager.getDefaultSensor(sensorType);
            if (sensor != null) {
                mSensorManager.unregisterListener(this, sensor);
            }
        }
        // The entry is removed even when the device has no such sensor, so later events of this
        // type are ignored and readings buffered for the data report are discarded without being
        // flushed.
        mLocalDataMap.remove(sensorType);
    }
}
