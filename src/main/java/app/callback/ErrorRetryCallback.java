/*
 * Two-outcome callback: onSuccess carries no data, onError carries a message.
 */
package app.callback;

/**
 * saas 认证结果回调
 */
public abstract class ErrorRetryCallback {

    public abstract void onSuccess();

    public abstract void onError(String msg);
}
