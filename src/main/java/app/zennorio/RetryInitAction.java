/*
 * Retry step for a failed SaaS authentication: it logs the presenter's error code and runs
 * initSaasSdk again with the context held by the wrapped InitRetryCallback.
 */
package app.zennorio;

import lib.android.utils.common.Logger;

public class RetryInitAction
        extends ZennoRioPresenter.NetRetryCallback {

    public final ZennoRioPresenter.InitRetryCallback source;

    public RetryInitAction(ZennoRioPresenter.InitRetryCallback source) {
        source.outer.super();
        this.source = source;
    }

    @Override
    public void onRetry() {
        Logger.e("--retry--" + source.outer.errorCode);
        source.outer.initSaasSdk(source.context);
    }

}
