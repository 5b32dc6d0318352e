package com.privilin.hmcp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.listeners.OnInitCallBackListener;

/**
 * Stand-in for the streaming client's entry point (service urls, init with the access key, the cloud id of the
 * stream). A plain stand-in: it talks to no server; init answers from the values it was given.
 */
public class HmcpManager {
    public static final String BUNDLE_HMCP_SAAS_AUTH_URL = "hmcpSaasAuthUrl";
    public static final String BUNDLE_ACCESS_URL = "accessUrl";
    public static final String BUNDLE_COUNTLY_URL = "countlyUrl";
    public static final String ACCESS_KEY_ID = "accessKeyId";
    public static final String CHANNEL_ID = "channelId";

    private static final HmcpManager INSTANCE = new HmcpManager();

    public String saasAuthUrl;
    public String accessUrl;
    public String countlyUrl;
    public String channelId;
    public Context context;

    public static HmcpManager getInstance() {
        return INSTANCE;
    }

    /** The cloud id of the current stream; one store with CountlyUtil (null until a stream is played). */
    public String getCloudId() {
        return CountlyUtil.mCloudID;
    }

    public String getHmcpSaasAuthUrl() {
        return saasAuthUrl;
    }

    /** Takes the service urls; true when the saas auth url is set. */
    public boolean setServiceUrl(Bundle bundle) {
        saasAuthUrl = bundle.getString(BUNDLE_HMCP_SAAS_AUTH_URL);
        accessUrl = bundle.getString(BUNDLE_ACCESS_URL);
        countlyUrl = bundle.getString(BUNDLE_COUNTLY_URL);
        return !TextUtils.isEmpty(saasAuthUrl);
    }

    /** Stores the access key and channel, then answers on the main looper: success when the auth url and key are set. */
    public void init(Bundle bundle, Context context, final OnInitCallBackListener listener) {
        this.context = context;
        CountlyUtil.mAccessKey = bundle.getString(ACCESS_KEY_ID);
        channelId = bundle.getString(CHANNEL_ID);
        final String error;
        if (TextUtils.isEmpty(saasAuthUrl)) {
            error = "saas auth url is empty";
        } else if (TextUtils.isEmpty(CountlyUtil.mAccessKey)) {
            error = "access key id is empty";
        } else {
            error = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (error == null) {
                    listener.success();
                } else {
                    listener.fail(error);
                }
            }
        });
    }
}
