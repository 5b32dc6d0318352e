/*
 * Describes a UI language by display name, config code and Locale, and keeps a static list of the
 * two supported ones, built in the static block with Simplified Chinese first and American English
 * second. Lookups match a config code exactly against that list. The default language is the
 * Chinese entry, and the current language comes from a shared language manager instance.
 */
package com.privilin.hmcp.beans;

import android.text.TextUtils;

import com.privilin.hmcp.language.AbsLanguageManager;
import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.Locale;

public class Language {

    public static final String TAG = "Language";
    public static final String LANGUAGE_CONFIG = "language_config";
    public final String mName;
    public final String mConfig;
    public final Locale mLocale;

    public Language(String name, String config, Locale locale) {
        mName = name;
        mConfig = config;
        mLocale = locale;
    }

    public static String getAmericanEnglishConfig() {
        return "en_US";
    }

    public static String getSimplifiedChineseConfig() {
        return "zh_CN";
    }

    public static Language getCurrentLanguage() {
        return LANGUAGE_MANAGER.getCurrentLanguage();
    }

    public static Language getDefaultLanguage() {
        // Relies on SUPPORTED_LANGUAGES being filled, which the static block does during class
        // initialization, before any outside caller can run this.
        return getLanguageByConfig(getSimplifiedChineseConfig());
    }

    public static Language getLanguageByConfig(String config) {
        // The isSupportConfig check makes a null or empty config return null; otherwise matching
        // is case-sensitive, so "en_us" finds nothing.
        if (isSupportConfig(config)) {
            ArrayList<Language> languages = getSupportedLanguages();
            for (Language language : languages) {
                if (TextUtils.equals(language.mConfig, config)) {
                    return language;

                }
            }
        }
        return null;
    }

    public static ArrayList<Language> getSupportedLanguages() {
        return SUPPORTED_LANGUAGES;
    }

    public static boolean isSupportConfig(String config) {
        // TextUtils.isEmpty treats null and "" alike, and both count as unsupported.
        if (TextUtils.isEmpty(config)) {
            return false;
        }
        ArrayList<Language> languages = getSupportedLanguages();
        for (Language language : languages) {
            if (TextUtils.equals(language.mConfig, config)) {
                return true;
            }
        }
        return false;
    }

    public String getConfig() {
        return mConfig;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return "Language{" +
                "name='" + mName + '\'' +
                ", config='" + mConfig + '\'' +
                ", Locale=" + mLocale +
                '}';
    }

    /**
     * Capacity 2 matches the two entries the static block adds.
     */
    public static final ArrayList<Language> SUPPORTED_LANGUAGES = new ArrayList<>(2);
    public static final AbsLanguageManager LANGUAGE_MANAGER = new AbsLanguageManager() {
    };

    static {
        // 默认中文
        SUPPORTED_LANGUAGES.add(new Language(Locale.CHINA.getDisplayName(Locale.CHINA), getSimplifiedChineseConfig(), Locale.CHINA));
        // 英文
        SUPPORTED_LANGUAGES.add(new Language(Locale.US.getDisplayName(Locale.US), getAmericanEnglishConfig(), Locale.US));

        for (Language language : SUPPORTED_LANGUAGES) {
            LogUtils.d(TAG, "static init SupportedLanguages " + language);
        }
    }
}
