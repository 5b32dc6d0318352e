package com.privilin.hmcp.countly;

import com.privilin.hmcp.utils.LogUtils;

/**
 * SDK telemetry. No event endpoint is set for the app, so events go to the log.
 */
public class CountlyUtil {
    private static final String TAG = "CountlyUtil";
    /**
     * Cloud id of the current stream (the same value HmcpManager.getCloudId() returns).
     */
    public static String mCloudID;
    /**
     * Access key id given to HmcpManager.init.
     */
    public static String mAccessKey;

    /**
     * eventId and content are joined with one space and logged through LogUtils.d, so nothing is
     * written while Constants.IS_DEBUG is off.
     */
    public static void recordEvent(String eventId, String content) {
        LogUtils.d(TAG, eventId + " " + content);
    }
}
