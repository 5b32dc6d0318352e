/*
 * Forwards the cloud SDK's init result to a SaasAuthCallback: success calls onSuccess, and failure
 * passes its message to onError.
 */
package app.util;

import com.privilin.hmcp.listeners.OnInitCallBackListener;

import app.zennorio.model.SaasAuthCallback;

/**
 * 云游戏 sdk 初始化结果交给 SaasAuthCallback
 */
public class SdkInitListener implements OnInitCallBackListener {

    public final SaasAuthCallback callback;

    public SdkInitListener(SaasAuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void success() {
        callback.onSuccess();
    }

    @Override
    public void fail(String msg) {
        callback.onError(msg);
    }
}
