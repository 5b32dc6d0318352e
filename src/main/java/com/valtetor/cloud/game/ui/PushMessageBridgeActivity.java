package com.valtetor.cloud.game.ui;

import android.content.Intent;
import android.os.Bundle;

import com.umeng.message.UmengNotifyClickActivity;

import app.api.EventReporter;

import lib.android.utils.common.Logger;

/**
 * Landing screen for a tapped push notification. It reports the click, opens ZennoRioActivity and
 * then closes itself.
 */
public class PushMessageBridgeActivity extends UmengNotifyClickActivity {

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Logger.debug("--UMPushHelper", "--PushMessageBridgeActivity bundle: " + bundle);
        }
        // The body is null when the extra is absent, and is then logged and reported as null.
        String body = intent.getStringExtra("body");
        Logger.debug("--UMPushHelper", "PushMessageBridgeActivity body: " + body);
        EventReporter.report(2308, body);
        ZennoRioActivity.start(this, "", "");
        // Finishes so this bridge never stays on the back stack.
        finish();

    }


}
