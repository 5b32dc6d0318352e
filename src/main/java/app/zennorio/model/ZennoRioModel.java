/*
 * Gathers device and account data for the cloud game, pushes text into the running stream, and
 * stops the session timers. buildConfigJson reads build info, device preferences, the MicroApp
 * instance and UserInfoStore, and wraps the result under a configInfo key. sendCloudMessage sends
 * any text through an HmcpVideoView and labels its report by whether the text holds configInfo or
 * loginInfo. historyId is shared with PlayAuthRequest, which sets it, and GameHistoryRequest,
 * which clears it after a successful upload. stopTimer ends with cancelProgressTimer, so one call
 * stops both timers.
 */
package app.zennorio.model;

import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.widgets.HmcpVideoView;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.mvp.model.entity.UserInfo;

import app.api.EventReporter;
import app.base.Model;
import app.userinfo.UserInfoStore;
import e.c.a.b.a;
import lib.android.utils.common.StatsReporter;
import lib.android.utils.common.Logger;
import lib.android.utils.common.Prefs;
import lib.android.utils.common.StringUtils;
import lib.app.AppContext;

import java.util.HashMap;
import java.util.Map;

import common.base.util.CommonUtils;

/**
 * Holds the state of one cloud game session: the ping timer, the progress timer and whether the
 * progress is shown; as the presenter's gameHistory, the game history id that play auth gives and
 * the end of the game reports.
 */
public class ZennoRioModel implements Model {
    public long historyId;
    public boolean paused;
    public CountDownTimer pingTimer;
    public boolean enabled = true;
    public CountDownTimer progressTimer;
    public boolean progressShown;
    // 首帧前需要显示加载框（开场动画结束时读取）
    public boolean needShowLoading;
    // 下载地址为空，按无网络处理
    public boolean isNoNet;

    /**
     * Builds {"configInfo":{...}} as JSON text from build info, stored device identifiers, app
     * channel, user switches and the current cloud id, and logs it before returning.
     */
    public String buildConfigJson() {
        Map<String, Object> configInfo = new HashMap<>();
        // Whitespace is stripped from the model only. A manufacturer "Acme" and model " Pad 5 "
        // give "Acme-Pad5", and a null model gives "Acme-".
        configInfo.put("model", Build.MANUFACTURER + "-" +
            (Build.MODEL == null ? "" : Build.MODEL.trim().replaceAll("\\s*", "")));
        configInfo.put("systemVersion", Build.VERSION.RELEASE);
        // The stored value wins. Only when it is null or empty is it replaced by the result of a.a
        // with argument 0, and likewise argument 1 for imei2 below.
        String imei1 = Prefs.getByName("device_info").getString("imei1");
        if (StringUtils.isEmpty(imei1)) {
            imei1 = a.a(AppContext.get(), 0);
        }
        configInfo.put("imei1", imei1);
        String imei2 = Prefs.getByName("device_info").getString("imei2");
        if (StringUtils.isEmpty(imei2)) {
            imei2 = a.a(AppContext.get(), 1);
        }
        configInfo.put("imei2", imei2);
        configInfo.put("mac", c.b.a.k.e_2.e());
        configInfo.put("oaid", Prefs.getByName("device_info").getString("oaid"));
        configInfo.put("androidId", CommonUtils.Tools.getAndroidId());
        configInfo.put("channelId", MicroApp.instance.channelId);
        configInfo.put("customerId", "22");
        configInfo.put("appChannelId", "gmc1");
        UserInfo loginUserInfo = UserInfoStore.instance.userInfo;
        // With no user the switch is sent as "0"; otherwise the int is turned into text, so 1
        // becomes "1".
        configInfo.put("isSupportLogin", String.valueOf(loginUserInfo == null ? 0 : loginUserInfo.getLocalLoginSwitch()));
        UserInfo payUserInfo = UserInfoStore.instance.userInfo;
        configInfo.put("isSupportPay", String.valueOf(payUserInfo == null ? 0 : payUserInfo.getInGamePaymentSwitch()));
        configInfo.put("cid", HmcpManager.getInstance().getCloudId());
        Map<String, Object> configMap = new HashMap<>();
        configMap.put("configInfo", configInfo);
        String configJson = JSON.toJSONString(configMap);
        Logger.log(Log.DEBUG, "--ZennoRioModel", "configInfo=" + configJson);
        return configJson;
    }

    /**
     * Nulling progressTimer makes a second call a no-op. Clearing progressShown means the
     * net_unavailable_progress event is sent at most once per shown progress.
     */
    public final void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
            if (progressShown) {
                progressShown = false;
                StatsReporter.Holder.INSTANCE.send("net_unavailable_progress", 0);
            }
        }
    }

    public void stopTimer() {
        Logger.log(Log.DEBUG, "--ZennoRioModel", "--stopTimer-");
        if (pingTimer != null) {
            pingTimer.cancel();
        }
        cancelProgressTimer();
    }

    public void sendCloudMessage(HmcpVideoView hmcpPlayer, String msg) {
        // A null player or an empty message sends nothing and reports nothing.
        if (hmcpPlayer != null && !StringUtils.isEmpty(msg)) {
            hmcpPlayer.sendMessage(msg, MessageType.PAY_TYPE, new OnSendMessageListener() {
                @Override
                public void result(boolean isSuccess, String mid) {
                    Logger.log(Log.DEBUG, "--ZennoRioModel", "sendMessage:" + isSuccess + ", --mid=" + mid);
                }
            });
            // configInfo is checked first, so a message holding both keys is reported as
            // configInfo; a message holding neither is sent but not reported.
            if (msg.contains("configInfo")) {
                EventReporter.reportEvent(2013, "configInfo", msg);
            } else if (msg.contains("loginInfo")) {
                EventReporter.reportEvent(2013, "loginInfo", msg);
            }
        }
    }
}
