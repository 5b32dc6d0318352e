/*
 * Handles the play-auth answer and then tells the PlayCallback. On success it stores the result as
 * the current UserInfo, copies gameHistoryId into the shared ZennoRioModel and reports true with
 * the raw result. On failure it logs and reports false with no data.
 */
package app.zennorio.model;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valtetor.cloud.game.mvp.model.entity.BaseResp;
import com.valtetor.cloud.game.mvp.model.entity.UserInfo;

import app.api.ApiCallback;
import app.callback.PlayCallback;
import app.userinfo.UserInfoStore;
import lib.android.utils.common.Logger;
import lib.android.utils.common.StringUtils;

/**
 * 游玩鉴权结果：成功时保存用户信息和游戏记录 id，再交给回调
 */
public class PlayAuthRequest implements ApiCallback<String> {

    public final ZennoRioModel gameHistory;
    public final PlayCallback<String> callback;

    public PlayAuthRequest(ZennoRioModel gameHistory, PlayCallback<String> callback) {
        this.gameHistory = gameHistory;
        this.callback = callback;
    }

    @Override
    public void onSuccess(BaseResp<String> resp) {
        String result = resp.getResult();
        Logger.log(Log.DEBUG, "--PlayAuthRequest", "play auth success");
        // An empty result skips both parses, so the stored user info and historyId stay unchanged,
        // yet the callback below still reports success.
        if (!StringUtils.isEmpty(result)) {
            UserInfoStore.instance.setUserInfo(JSON.parseObject(result, UserInfo.class));
            JSONObject json = JSON.parseObject(result);
            // The same text is parsed a second time as a plain JSONObject to read this one key;
            // without the key, historyId keeps its old value.
            if (json.containsKey("gameHistoryId")) {
                gameHistory.historyId = json.getLongValue("gameHistoryId");
            }
        }
        callback.onResult(true, resp.getMsg(), result, resp);
    }

    @Override
    public void onFailure(BaseResp<?> resp) {
        Logger.log(Log.ERROR, "--PlayAuthRequest", "play auth failure code=" + resp.getCode() + ", msg=" + resp.getMsg());
        callback.onResult(false, resp.getMsg(), null, resp);
    }
}
