/*
 * Responds to a broadcast by asking NetworkMonitor for the current state, logs whether the device
 * is on Wi-Fi, another network or none, and posts a network_change stats event only while
 * connected.
 */
package com.valtetor.cloud.game.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.util.NetworkMonitor;

import lib.android.utils.common.Logger;
import lib.android.utils.common.StatsReporter;

/**
 * 网络变化广播监听器
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        Logger.log(Log.DEBUG, "--NetworkChangeReceiver", "NetworkChangeReceiver--onReceive");
        if (NetworkMonitor.instance.isConnected()) {
            if (NetworkMonitor.instance.isWifi()) {
                Logger.log(Log.DEBUG, "--NetworkChangeReceiver", "wifi network connect..");
            } else {
                // Any connected network that is not Wi-Fi lands here, whatever its type.
                Logger.log(Log.DEBUG, "--NetworkChangeReceiver", "4g network connect..");
            }

            // Posted for Wi-Fi and non-Wi-Fi alike; losing the network posts nothing.
            StatsReporter.post("network_change");
        } else {
            Logger.log(Log.DEBUG, "--NetworkChangeReceiver", "no network connect..");
        }
    }
}
