/*
 * Splits an API result into success or failure, each given the wrapped response.
 */
package app.api;

import com.valtetor.cloud.game.mvp.model.entity.BaseResp;

/**
 * 接口请求结果回调：code 10000 为成功，其余（含解析失败、网络错误 999）为失败
 */
public interface ApiCallback<T> {

    void onSuccess(BaseResp<T> resp);

    void onFailure(BaseResp<?> resp);
}
