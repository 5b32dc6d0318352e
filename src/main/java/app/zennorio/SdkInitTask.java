/*
 * Handles one SDK result on the main thread and branches on the action code. For initialization it
 * reconciles with the timeout timer, then either requests play authorization or falls back to
 * startGame. For login it forwards the login data to the cloud session. Action and result codes
 * other than the ones tested are ignored.
 */
package app.zennorio;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.valtetor.cloud.game.MicroApp;

import lib.android.utils.common.Logger;
import lib.android.utils.common.Prefs;
import lib.android.utils.common.StringUtils;

import java.util.HashMap;

/**
 * sdk 初始化的处理流程
 */
public class SdkInitTask implements Runnable {

    public final SdkInitCallback owner;
    public final int actionCode;
    public final int resultCode;
    public final String loginInfo;

    public SdkInitTask(SdkInitCallback owner, int actionCode, int resultCode, String loginInfo) {
        this.owner = owner;
        this.actionCode = actionCode;
        this.resultCode = resultCode;
        this.loginInfo = loginInfo;
    }

    @Override
    public void run() {
        if (actionCode == 1) { // 初始化
            // If the timeout timer has already fired and started the game, a late init result is
            // dropped so play authorization is not requested twice.
            if (owner.presenter.sdkInitDone) {
                Logger.log(Log.ERROR, "--ZennoRioPresenter", "5s sdk un init complete!!");
                return;
            }
            // A result arrived in time, so the timer is cancelled to keep its onFinish from
            // starting the game as well.
            if (owner.presenter.initTimer != null) {
                owner.presenter.initTimer.cancel();
                Logger.log(Log.DEBUG, "--ZennoRioPresenter", "cancel sdk Init Timer");
            }
            if (resultCode == 1) { // 初始化成功
                Logger.log(Log.ERROR, "--ZennoRioPresenter", "sdk init success !!");
                StringUtils.getService();
                String channelId = owner.presenter.channelProvider.resolveChannelId();
                Logger.log(Log.DEBUG, "--ZennoRioPresenter", "--oaid=");
                Prefs.getByName("device_info").putString("oaid", "");
                MicroApp.instance.channelId = channelId;
                // The resolved channel id doubles as the play id; MicroApp's channelId is set
                // first because requestPlayAuth reads it for the request.
                owner.presenter.requestPlayAuth(owner.activity, channelId);
                if (owner.presenter.view != null)
                    owner.presenter.view.setDownloading(true);
            } else if (resultCode == 2) { // 初始化失败
                Logger.log(Log.ERROR, "--ZennoRioPresenter", "sdk init fail !!");
                // On failure the game still proceeds through startGame, the same path the timeout
                // takes.
                ZennoRioPresenter.startGame(owner.presenter, owner.activity);
            }
        } else if (actionCode == 2) { // 登录
            if (resultCode == 1) {
                Logger.log(Log.DEBUG, "--ZennoRioPresenter", "--sdk login success");
                // Wraps the login string as a JSON object under the key loginInfo, then sends it
                // through the model over the video view.
                HashMap<String, String> map = new HashMap<>();
                map.put("loginInfo", loginInfo);
                String loginJson = JSON.toJSONString(map);
                Logger.log(Log.DEBUG, "--ZennoRioModel", "loginInfo=" + loginJson);
                owner.presenter.model.sendCloudMessage(owner.videoView, loginJson);
            }

        }
    }

}
