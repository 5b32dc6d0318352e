/*
 * Singleton implementation that keeps the current language in a static volatile field and, for a
 * supported config, replaces it and passes the new language on to ResourceManager.
 */
package com.privilin.hmcp.language;

import com.privilin.hmcp.beans.Language;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.utils.LogUtils;

/**
 * note：语言切换管理类
 */
public class LanguageManager extends AbsLanguageManager {

    public static final LanguageManager INSTANCE = new LanguageManager();
    public static final String TAG = "LanguageManager";
    /**
     * Starts at the default language; volatile so that a change made on one thread is visible to
     * readers on other threads.
     */
    public static volatile Language sCurrentLanguage = Language.getDefaultLanguage();

    /**
     * 获取切换实现方
     */
    public static AbsLanguageManager getImpl() {
        return INSTANCE;
    }

    /**
     * 当前云游戏的语言
     *
     * @return 当前语言
     */
    @Override
    public Language getCurrentLanguage() {
        return sCurrentLanguage;
    }

    /**
     * 切换语言
     *
     * @param languageConfig  语言配置
     * @param filePrefix      日志前缀
     * @param languageManager 调用方
     * @return 是否切换成功
     */
    @Override
    public boolean updateLanguage(String languageConfig, String filePrefix, AbsLanguageManager languageManager) {
        // An unsupported config yields null and leaves both the field and ResourceManager
        // unchanged.
        Language language = Language.getLanguageByConfig(languageConfig);
        if (language == null) {
            LogUtils.d(TAG, filePrefix + " updateLanguage fail,languageConfig is : " + languageConfig + " not Support!");
            return false;
        }
        LogUtils.d(TAG, filePrefix + " updateLanguage success,origin " + sCurrentLanguage + " update to " + language + ", languageManager = " + languageManager);
        // The field is set before ResourceManager is updated, so getCurrentLanguage can return the
        // new language while resources still reflect the old one.
        sCurrentLanguage = language;
        ResourceManager.getInstance().updateLanguage(language);
        return true;
    }
}
