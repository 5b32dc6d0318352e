package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Umeng activity that a tapped push opens: it hands the launching intent (payload in the "body"
 * extra) to onMessage when created or re-launched.
 */
public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onMessage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        onMessage(intent);
    }

    /** A push message arrived (the payload is in the intent's "body" extra). */
    public void onMessage(Intent intent) {
    }
}
