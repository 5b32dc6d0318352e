/*
 * Receives the outcome of a game history upload for one ZennoRioModel. Success logs the uploaded
 * id and then sets historyId to 0. Failure only logs the code and message, and leaves historyId as
 * it was.
 */
package app.zennorio.model;

import android.util.Log;

import com.valtetor.cloud.game.mvp.model.entity.BaseResp;

import app.api.ApiCallback;
import lib.android.utils.common.Logger;

/**
 * 游戏记录上报结果：成功后清掉记录 id，避免重复上报
 */
public class GameHistoryRequest implements ApiCallback<String> {

    public final ZennoRioModel gameHistory;

    public GameHistoryRequest(ZennoRioModel gameHistory) {
        this.gameHistory = gameHistory;
    }

    @Override
    public void onSuccess(BaseResp<String> resp) {
        Logger.log(Log.DEBUG, "--GameHistoryRequest", "upload game history success, id=" + gameHistory.historyId);
        gameHistory.historyId = 0;
    }

    @Override
    public void onFailure(BaseResp<?> resp) {
        Logger.log(Log.ERROR, "--GameHistoryRequest", "upload game history failure code=" + resp.getCode() + ", msg=" + resp.getMsg());
    }
}
