/*
 * Language-switching front that sends every call to the singleton from LanguageManager.getImpl().
 * updateLanguage forwards only when the given caller's toString() contains the SDK package name;
 * for a null or any other caller it returns false and changes nothing.
 */
package com.privilin.hmcp.language;

import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.Language;
import com.privilin.hmcp.utils.LogUtils;

/**
 * note：云游戏语言切换接口类
 */
public abstract class AbsLanguageManager {

    public static final String TAG = "AbsLanguageManager";

    /**
     * 云游戏SDK的包名前缀
     */
    public static final String SDK_PACKAGE = HmcpManager.class.getPackage().getName();

    /**
     * 云游戏实现方
     */
    private AbsLanguageManager getInstance() {
        return LanguageManager.getImpl();
    }

    /**
     * 获取当前正在使用的语言
     *
     * @return 当前云游使用的语言
     */
    public Language getCurrentLanguage() {
        // LanguageManager overrides this, so calling it on the instance from getImpl() does not
        // come back here.
        return getInstance().getCurrentLanguage();
    }

    /**
     * 更新云游戏语言
     *
     * @param languageConfig  语言配置
     * @param filePrefix      日志前缀
     * @param languageManager 调用方
     * @return 设置成功与否。
     */
    public boolean updateLanguage(String languageConfig, String filePrefix, AbsLanguageManager languageManager) {
        LogUtils.d(TAG, filePrefix + "updateLanguage: languageConfig = " + languageConfig + " ,languageManager = " + languageManager);
        if (languageManager == null) {
            return false;
        }
        //判断调用方是否为hmcp模块调用
        if (languageManager.toString().contains(SDK_PACKAGE)) {
            return getInstance().updateLanguage(languageConfig, filePrefix, languageManager);
        } else {
            return false;
        }
    }
}
