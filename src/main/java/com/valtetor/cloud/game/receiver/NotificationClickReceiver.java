/*
 * Handles a tap on a notification by reporting event 1017 and opening ZennoRioActivity.
 */
package com.valtetor.cloud.game.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valtetor.cloud.game.ui.ZennoRioActivity;

import app.api.EventReporter;
import lib.android.utils.common.Logger;

public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(Log.DEBUG, "--NotificationClickReceiver", "notification is onClicked");

        EventReporter.reportEvent(1017);

        Intent launchIntent = new Intent(context, ZennoRioActivity.class);
        // A receiver's Context is not an Activity, so starting one from it needs
        // FLAG_ACTIVITY_NEW_TASK or startActivity throws.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);
    }
}
