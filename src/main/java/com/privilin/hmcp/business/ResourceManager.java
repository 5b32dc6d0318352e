/*
 * Loads string resources in a chosen Language, either from the app's own resources or from a
 * separate resource file given by path. A lazily created singleton keeps the application context,
 * the path and the Resources built for the static current language. init builds them once,
 * updateLanguage rebuilds them when the language code changes, and the static getString reads
 * through the singleton. Resources come from a copy of the context configuration with its locale
 * replaced, so the app context's own configuration is left as it was.
 */
package com.privilin.hmcp.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.privilin.hmcp.beans.Language;
import com.privilin.hmcp.utils.LogUtils;

import java.util.Locale;

/**
 * 多语言切换工具类ResourceManager
 */

public class ResourceManager {
    public static final String TAG = "ResourceManager";
    /**
     * Starts as the Simplified Chinese entry; because it is static, a change through
     * updateLanguage applies to every caller.
     */
    public static Language sCurrentLanguage = Language.getDefaultLanguage();
    @SuppressLint("StaticFieldLeak")
    public static ResourceManager mResourceManager;
    public Resources mResources;
    public String resPath;
    public Context mContext;

    /**
     * Creates the instance on the first call and returns that same one afterwards; init must still
     * run on it before strings resolve.
     */
    public static ResourceManager getInstance() {
        if (mResourceManager == null) {
            mResourceManager = new ResourceManager();
        }
        return mResourceManager;
    }

    public static String getString(int resId) {
        // Returns "" when no instance exists yet, so callers get an empty string rather than an
        // exception before getInstance has run.
        return mResourceManager != null ? mResourceManager.getResourceString(resId) : "";
    }

    public static String getHexResId(int resId) {
        // Example: 2131361793 becomes "7f0a0001".
        return Integer.toHexString(resId);
    }

    private String getResourceString(int resId) {
        if (mResources != null) {
            return mResources.getString(resId);
        } else if (mContext != null) {
            // Rebuilds mResources from the saved context and path, then retries the lookup with
            // the rebuilt Resources.
            getResources(mContext, resPath);
            return getResourceString(resId);
        } else {
            return "";
        }
    }

    public void init(Context context, String resPath) {
        if (context == null) {
            LogUtils.e(TAG, "init context can't be null,return");
            return;
        }
        // hasInit checks the singleton's fields, so a repeated init with a different resPath keeps
        // the first path.
        if (!hasInit()) {
            mResources = getResources(context, resPath);
            LogUtils.d(TAG, "ResourceManager init success! resPath= " + resPath);
        } else {
            LogUtils.d(TAG, "ResourceManager already init! resPath= " + resPath);
        }
    }

    /**
     * 更新多语言资源
     *
     * @param language 语言对象
     */
    public void updateLanguage(Language language) {
        if (null == language) {
            LogUtils.d(TAG, "updateLanguage language == null,return");
            return;
        }
        if (TextUtils.equals(sCurrentLanguage.getConfig(), language.getConfig())) {
            LogUtils.d(TAG, "updateLanguage " + language + "and current is same ,return");
            return;
        } else {
            sCurrentLanguage = language;
        }
        // Before init, mContext is null, so this only logs and returns; the new language is still
        // stored and is used when init builds the resources.
        getResources(mContext, resPath);
    }

    private Resources getResources(Context context, String resPath) {
        if (context == null) {
            LogUtils.d(TAG, "context can not be null!,return");
            return null;
        }
        // Keeps the application context rather than the one passed in, so the singleton holds no
        // reference to a caller's shorter-lived context.
        this.mContext = context.getApplicationContext();
        this.resPath = resPath;
        if (TextUtils.isEmpty(resPath)) {
            mResources = getContextConfigurationContext().getResources();
        } else {
            AssetManager assetManager = createAssetManager(resPath);
            Context configurationContext = getContextConfigurationContext();
            // The new Resources takes its display metrics and configuration from the
            // locale-switched context, so strings from the external path resolve in the current
            // language.
            mResources = new Resources(assetManager, configurationContext.getResources().getDisplayMetrics(), configurationContext.getResources().getConfiguration());
        }
        return mResources;
    }

    private boolean hasInit() {
        return mResourceManager != null && mResourceManager.mResources != null;
    }

    /**
     * 通过context动态切换资源
     * API17以上
     */
    private Context getContextConfigurationContext() {
        // This changes the locale on a copy of mContext's Configuration before making a new
        // context from it. It needs API 17 for createConfigurationContext.
        Configuration configuration = new Configuration(mContext.getResources().getConfiguration());
        configuration.locale = sCurrentLanguage.getLocale();
        // mContext must already be set, which getResources does just before calling this.
        return mContext.createConfigurationContext(configuration);
    }

    /**
     * 临时切换Resources的语言获取字符串，获取后恢复原语言
     */
    private String getResourceStringLowerApi17(int resId) {
        Locale locale = sCurrentLanguage.getLocale();
        Resources resources = mContext.getResources();
        Locale oriLocale = resources.getConfiguration().locale;
        // When the locales already match, both configuration updates are skipped. Otherwise the
        // shared Resources is switched, read and switched back, and the restore must follow
        // getString or later lookups would stay in the new locale.
        if (!locale.equals(oriLocale)) {
            resources.getConfiguration().locale = locale;
            resources.updateConfiguration(resources.getConfiguration(), resources.getDisplayMetrics());
            String result = resources.getString(resId);
            resources.getConfiguration().locale = oriLocale;
            resources.updateConfiguration(resources.getConfiguration(), resources.getDisplayMetrics());
            LogUtils.d(TAG, "getResourceStringLowerApi17: resId = " + getHexResId(resId) + "oriLocale = " + oriLocale + " locale = " + locale + " result = " + result);
            return result;
        } else {
            String result = resources.getString(resId);
            LogUtils.d(TAG, "getResourceStringLowerApi17: resId = " + getHexResId(resId) + "oriLocale and current is same " + oriLocale + " result = " + result);
            return result;
        }

    }

    /**
     * 通过AssetManager使用别的路径上的资源
     */
    @SuppressLint("DiscouragedPrivateApi")
    private AssetManager createAssetManager(String resPath) {
        try {
            AssetManager assetManager = AssetManager.class.newInstance();
            try {
                // addAssetPath is called by reflection; if that call fails, the AssetManager is
                // still returned without the path, and only a failure to create it gives null.
                AssetManager.class.getDeclaredMethod("addAssetPath", String.class).invoke(assetManager, resPath);
            } catch (Exception e) {
                LogUtils.e(TAG, "createAssetManager Exception", e);
            }
            return assetManager;
        } catch (Exception e) {
            LogUtils.e(TAG, "createAssetManager Exception", e);
            return null;
        }
    }
}
