/*
 * Logs the cloud SDK init outcome under the SaasManager tag and passes it on unchanged to the
 * ErrorRetryCallback, with the error message forwarded as given.
 */
package app.zennorio.model;

import android.util.Log;

import app.callback.ErrorRetryCallback;
import lib.android.utils.common.Logger;

/**
 * 云游戏 sdk 鉴权/初始化结果，交给 ErrorRetryCallback（失败时由它重试）
 */
public class SaasAuthCallback {

    public final ZennoRioModel model;
    public final ErrorRetryCallback retryCallback;

    public SaasAuthCallback(ZennoRioModel model, ErrorRetryCallback retryCallback) {
        this.model = model;
        this.retryCallback = retryCallback;
    }

    public void onSuccess() {
        Logger.log(Log.DEBUG, "SaasManager", "--sdk init success--");
        retryCallback.onSuccess();
    }

    public void onError(String msg) {
        Logger.log(Log.ERROR, "SaasManager", "--sdk init fail--" + msg);
        retryCallback.onError(msg);
    }
}
