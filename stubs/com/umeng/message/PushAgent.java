package com.umeng.message;

import android.content.Context;

/** Stand-in for the Umeng push agent. Plain stand-in: there is no push service. */
public class PushAgent {

    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /** Marks the app start for push statistics; nothing to do without a push service. */
    public void onAppStart() {
    }
}
