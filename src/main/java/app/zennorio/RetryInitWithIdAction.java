/*
 * Retry step for a failed play-auth request, repeating requestPlayAuth with the callback's context
 * and play id.
 */
package app.zennorio;

import lib.android.utils.common.Logger;

public class RetryInitWithIdAction
        extends ZennoRioPresenter.NetRetryCallback {

    public final ZennoRioPresenter.PlayAuthCallback source;

    public RetryInitWithIdAction(ZennoRioPresenter.PlayAuthCallback source) {
        // NetRetryCallback is an inner class of the presenter, so its constructor needs the
        // enclosing presenter instance supplied explicitly.
        source.outer.super();
        this.source = source;
    }

    @Override
    public void onRetry() {
        Logger.e("--retry--" + source.outer.errorCode);
        source.outer.requestPlayAuth(source.context, source.playId);
    }

}
