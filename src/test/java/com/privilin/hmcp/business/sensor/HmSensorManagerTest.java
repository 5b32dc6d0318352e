/*
 * Tests HmSensorManager's handling of server sensor commands on Robolectric's shadow
 * SensorManager, which holds only an accelerometer. Commands arrive as JSON strings. On an open
 * command the manager registers itself as the listener, and each sensor event goes out as JSON
 * through the IWebSocket lambda, which collects the texts in sent. Sensors that fail to open are
 * reported to the status listener and collected in failures. Statistics reports are checked by
 * reading CountlyUtil log lines from ShadowLog.
 */
package com.privilin.hmcp.business.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.countly.CountlyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

/** Server control of the device sensors: open, send samples over the instance socket, close, sensor lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HmSensorManagerTest {
    /**
     * The texts the manager sent over the socket, in order.
     */
    private final List<String> sent = new ArrayList<>();
    /**
     * The messages the status listener received for sensors that could not be opened.
     */
    private final List<String> failures = new ArrayList<>();
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private HmSensorManager manager;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Only the accelerometer exists, so a command for type 4 (gyroscope) finds no sensor.
        shadowOf(sensorManager).addSensor(accelerometer);
        // The socket ignores the message type and keeps only the text.
        IWebSocket socket = (type, text) -> sent.add(text);
        manager = HmSensorManager.newInstance(context, socket);
        manager.setSensorStatusListener(failures::add);
        CountlyUtil.mCloudID = "cid-1";
        CountlyUtil.mAccessKey = "key-1";
    }

    @Test
    public void openCommandRegistersAndSendsDataCloseCommandUnregisters() {
        // cmd 1 opens the sensor, so the manager registers as its listener.
        manager.processSensorSingle(control(1, Sensor.TYPE_ACCELEROMETER));
        assertTrue(shadowOf(sensorManager).hasListener(manager, accelerometer));

        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{1f, 2f, 3f}).build());
        // One event gives exactly one message here.
        assertEquals(1, sent.size());
        JSONObject msg = JSON.parseObject(sent.get(0));
        assertEquals("sensor", msg.getString("key"));
        assertEquals("cid-1", msg.getString("cid"));
        assertEquals("key-1", msg.getString("accessKey"));
        assertEquals(Sensor.TYPE_ACCELEROMETER, msg.getJSONObject("data").getIntValue("type"));
        // Index 1 of values is the second component of {1, 2, 3}.
        assertEquals(2f, msg.getJSONObject("data").getJSONArray("values").getFloatValue(1), 0f);

        // cmd 0 closes the sensor, which unregisters the manager and empties its local data map.
        manager.processSensorSingle(control(0, Sensor.TYPE_ACCELEROMETER));
        assertFalse(shadowOf(sensorManager).hasListener(manager));
        assertTrue(manager.mLocalDataMap.isEmpty());
        // The log line for event 13293 carries type 1.
        assertTrue(report("13293").contains("\"type\":1"));
    }

    @Test
    public void sensorListOpensEachListedSensorAndAnswersTheList() {
        // Asking for the list sends a message whose key is getSensorList.
        manager.sendToGetSensorList();
        assertEquals("getSensorList", JSON.parseObject(sent.get(0)).getString("key"));

        // The reply opens sensor types 1 and 4.
        manager.processSensorList("{\"key\":\"getSensorList\",\"data\":["
                + "{\"cmd\":1,\"sensorType\":1,\"samplingPeriodUs\":1,\"sendPeriodMs\":0},"
                + "{\"cmd\":1,\"sensorType\":4,\"samplingPeriodUs\":1,\"sendPeriodMs\":0}]}");
        assertTrue(shadowOf(sensorManager).hasListener(manager, accelerometer));
        // Only type 4 has no sensor, so exactly one failure is reported, and it names that type.
        assertEquals(1, failures.size());
        assertEquals(4, JSON.parseObject(failures.get(0)).getIntValue("sensorType"));
        String list = report("13297");
        // The event 13297 line lists both requested types.
        assertTrue(list.contains("\"type\":1") && list.contains("\"type\":4"));
    }

    /**
     * Builds one single-sensor command with fixed sampling and send periods.
     */
    private static String control(int cmd, int type) {
        return "{\"key\":\"sensor\",\"data\":{\"cmd\":" + cmd + ",\"sensorType\":" + type
                + ",\"samplingPeriodUs\":1,\"sendPeriodMs\":0}}";
    }

    /**
     * Returns the first CountlyUtil log message that starts with the event id and a space, or ""
     * when there is none, so a failed contains check reports cleanly rather than throwing.
     */
    private static String report(String eventId) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CountlyUtil")) {
            if (item.msg.startsWith(eventId + " ")) {
                return item.msg;
            }
        }
        return "";
    }
}
