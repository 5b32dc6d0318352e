/*
 * Holds the input-method switching settings for a session. parseConfig resets the state, reads the
 * enable flag and the acknowledgement timeout from a string map, then logs the result and records
 * it as an analytics event. setIMEList then supplies the available input methods.
 * isSupportSwitchIME combines the app's explicit choice, or the global configured type, with
 * whether that list is non-empty. parseConfig sets the list back to null, so a list given before
 * it is discarded and setIMEList has to follow parseConfig.
 */
package com.privilin.hmcp.beans;

import android.text.TextUtils;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.HmIMEManager;
import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IMEConfig {
    /**
     * 本地输入法类型，0为实例端输入法，1为终端本地输入法
     */
    public static final int IME_TYPE_INSTANCE = 0;
    public static final int IME_TYPE_LOCAL = 1;

    /**
     * IME 是否支持0为不支持，1为支持
     */
    public static final int IME_SWITCH_NOT_SUPPORT = 0;
    public static final int IME_SWITCH_SUPPORT = 1;

    /**
     * ime_switch_enable， 0为不支持，1为支持
     */
    public static final int IME_SWITCH_OFF = 0;
    public static final int IME_SWITCH_ON = 1;
    //输入法开启响应超时时间，默认为5s
    public static final int IME_SWITCH_TIME_OUT = 5;

    //当前使用的输入法类型
    public int currentIMEType;
    /**
     * IME 是否支持，0为off， 1为ON
     */
    public boolean enableSwitchIME = true;

    /**
     * 输入法开启/关闭是都有响应超时机制
     */
    public int switchIMEAckTimeout = IME_SWITCH_TIME_OUT;

    //实例端默认输入法名称
    public static final String INSTANCE_IME_DEFAULT = "com.sohu.inputmethod.sogou/.SogouIME";
    // 客户端本地键盘
    public static final String LOCAL_IME = "com.heshle.holderime/.HMHolderKeyboard";

    // 可用输入法列表
    public ArrayList<IMEBean> mIMEList;

    //使用者使用接口设置的输入法类型，如果这个值不为-1，表明使用者进行过输入法设置
    public int clientImeType = -1;

    public int getCurrentIMEType() {
        return currentIMEType;
    }

    public ArrayList<IMEBean> getIMEList() {
        return mIMEList;
    }

    /**
     * 实例端默认输入法
     * 返回列表中标记为默认的输入法名称，获取不到则返回null
     */
    public String getInstanceIMEName() {
        // Gives null when the list is missing or empty, or when no entry has isDefault equal to 1;
        // with several defaults, the first in list order wins.
        if (null == mIMEList || 0 == mIMEList.size()) {
            return null;
        }
        for (IMEBean imeBean : mIMEList) {
            if (null != imeBean && imeBean.isDefault == 1) {
                return imeBean.name;
            }
        }
        return null;
    }

    /**
     * 客户端默认输入法名字
     */
    public String getLocalIMEName() {
        return LOCAL_IME;
    }

    public int getSwitchIMEAckTimeout() {
        return switchIMEAckTimeout;
    }

    public boolean isEnableSwitchIME() {
        return enableSwitchIME;
    }

    public boolean isSupportSwitchIME() {
        boolean useClientIME = false;
        // An app-set type takes precedence over the global configuration, and its value is not
        // inspected: 0 enables switching here just as 1 does.
        if (clientImeType != -1) {
            LogUtils.d(HmIMEManager.TAG, "client_ime_type-> check ime switch support, app set ime type: " + clientImeType + " and support ime switch");
            useClientIME = true;
        } else {
            useClientIME = Constants.CONFIG_IME_TYPE == IME_TYPE_LOCAL;
            LogUtils.d(HmIMEManager.TAG,
                    "client_ime_type-> check ime switch support，108 config is: " + Constants.CONFIG_IME_TYPE + " and is support: " + useClientIME);
        }
        //是否有可用输入法
        boolean setImeSupport = (mIMEList != null && mIMEList.size() > 0);
        // Example: with clientImeType -1, CONFIG_IME_TYPE 1 and a list of two entries the result
        // is true; with the same values and an empty or null list it is false.
        return (useClientIME && setImeSupport);
    }

    /**
     * 解析配置中的IME相关项
     *
     * @param config 配置项
     */
    public void parseConfig(HashMap<String, String> config) {
        //每次进入默认是开启状态
        enableSwitchIME = true;
        //重置键盘列表
        mIMEList = null;
        currentIMEType = Constants.CONFIG_IME_TYPE;
        //解析ime_switch_enable值
        String imeSwitchEnable = config.get("ime_switch_enable");
        // Example: "1" or "3" gives true because the test is >= 1, "0" gives false, and a
        // non-number such as "on" also gives false; an absent or empty key keeps the true set
        // above.
        if (!TextUtils.isEmpty(imeSwitchEnable)) {
            try {
                enableSwitchIME = Integer.parseInt(imeSwitchEnable) >= IME_SWITCH_ON;
            } catch (NumberFormatException e) {
                enableSwitchIME = false;
            }

        }

        //解析ime_switch_ack_timeout
        String timeoutStr = config.get("ime_switch_ack_timeout");
        // If the key is absent, the timeout keeps whatever it held before this call rather than
        // going back to the default.
        if (!TextUtils.isEmpty(timeoutStr)) {
            try {
                switchIMEAckTimeout = Integer.parseInt(timeoutStr);
                // Clamps upward: "3" becomes 5, while "8" stays 8.
                switchIMEAckTimeout = Math.max(switchIMEAckTimeout, IME_SWITCH_TIME_OUT);
            } catch (NumberFormatException e) {
                LogUtils.d(HmIMEManager.TAG, "parse act timeout error and set default value: " + IME_SWITCH_TIME_OUT);
                switchIMEAckTimeout = IME_SWITCH_TIME_OUT;
            }
        }

        LogUtils.d(HmIMEManager.TAG, "config->ime_type: " + Constants.CONFIG_IME_TYPE + "; enable: " + enableSwitchIME + "; ack_time_out: " + switchIMEAckTimeout);
        JSONObject event = new JSONObject();
        try {
            event.put("ime_type", Constants.CONFIG_IME_TYPE);
            event.put("enable", enableSwitchIME);
            event.put("ack_time_out", switchIMEAckTimeout);
        } catch (JSONException e) {
        }
        // A failed put above is ignored, so the recorded event carries whatever fields were added
        // before it.
        CountlyUtil.recordEvent("12704", event.toString());
    }

    public void setCurrentIMEType(int currentIMEType) {
        this.currentIMEType = currentIMEType;
    }

    /**
     * 设置可用输入法列表，列表为空时关闭输入法切换
     */
    public void setIMEList(ArrayList<IMEBean> imeList) {
        mIMEList = imeList;
        // Only turns switching off; a non-empty list does not set enableSwitchIME back to true,
        // which only parseConfig does.
        if (mIMEList == null || mIMEList.size() == 0) {
            enableSwitchIME = false;
        }

    }

    public void setClientImeType(int clientImeType) {
        this.clientImeType = clientImeType;
    }
}
