/*
 * Single result callback carrying a success flag, a message, typed data and the raw response.
 */
package app.callback;

import com.valtetor.cloud.game.mvp.model.entity.BaseResp;

/**
 * 接口请求结果回调
 */
public abstract class PlayCallback<T> {

    public abstract void onResult(Boolean success, String msg, T data, BaseResp response);
}
